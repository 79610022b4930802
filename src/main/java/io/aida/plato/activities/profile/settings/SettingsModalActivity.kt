/*
 * A modal screen built entirely on ExtrasActivity, adding no members.
 */
package io.aida.plato.activities.profile.settings

import io.aida.plato.activities.navigation.ExtrasActivity

class SettingsModalActivity : ExtrasActivity()
