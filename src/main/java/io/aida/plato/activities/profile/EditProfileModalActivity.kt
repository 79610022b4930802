package io.aida.plato.activities.profile

class EditProfileModalActivity : ExtrasActivity()
