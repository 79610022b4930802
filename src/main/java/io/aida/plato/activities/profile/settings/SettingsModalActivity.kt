package io.aida.plato.activities.profile.settings

import io.aida.plato.activities.profile.ExtrasActivity

class SettingsModalActivity : ExtrasActivity()
