package io.aida.plato.activities.profile

class MyQrCodeModalActivity : ExtrasActivity()
