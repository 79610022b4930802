/*
 * A modal screen whose behaviour all comes from ExtrasActivity; it adds no members.
 */
package io.aida.plato.activities.profile

import io.aida.plato.activities.navigation.ExtrasActivity

class MyQrCodeModalActivity : ExtrasActivity()
