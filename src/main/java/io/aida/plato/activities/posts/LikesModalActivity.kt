/*
 * A modal screen that inherits everything from ExtrasActivity and declares no members.
 */
package io.aida.plato.activities.posts

import io.aida.plato.activities.navigation.ExtrasActivity

class LikesModalActivity : ExtrasActivity()
