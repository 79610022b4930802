package io.aida.plato.activities.profile

class MyCalendarModalActivity : ExtrasActivity()
