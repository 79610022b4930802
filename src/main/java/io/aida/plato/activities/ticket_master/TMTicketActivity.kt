/*
 * A ticket screen taken whole from ExtrasActivity, with no members.
 */
package io.aida.plato.activities.ticket_master

import io.aida.plato.activities.navigation.ExtrasActivity

class TMTicketActivity : ExtrasActivity()
