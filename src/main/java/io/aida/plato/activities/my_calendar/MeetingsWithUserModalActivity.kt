package io.aida.plato.activities.my_calendar

import io.aida.plato.activities.profile.ExtrasActivity

class MeetingsWithUserModalActivity : ExtrasActivity()
