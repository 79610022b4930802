package io.aida.plato.activities.profile

class ActivityLogModalActivity : ExtrasActivity()
