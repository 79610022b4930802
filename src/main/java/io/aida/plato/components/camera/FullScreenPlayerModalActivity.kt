/*
 * A full-screen modal built entirely on ExtrasActivity, declaring nothing else.
 */
package io.aida.plato.components.camera

import io.aida.plato.activities.navigation.ExtrasActivity

class FullScreenPlayerModalActivity : ExtrasActivity()
