package io.aida.plato.model

typealias ConversationResult = Conversations
