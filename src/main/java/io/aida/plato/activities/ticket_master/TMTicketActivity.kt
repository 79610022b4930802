package io.aida.plato.activities.ticket_master

import io.aida.plato.activities.profile.ExtrasActivity

class TMTicketActivity : ExtrasActivity()
