package io.aida.plato.components.camera

import io.aida.plato.activities.profile.ExtrasActivity

class FullScreenPlayerModalActivity : ExtrasActivity()
