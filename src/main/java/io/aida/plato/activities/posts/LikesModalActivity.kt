package io.aida.plato.activities.posts

import io.aida.plato.activities.profile.ExtrasActivity

class LikesModalActivity : ExtrasActivity()
