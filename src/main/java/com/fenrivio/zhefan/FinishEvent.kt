package com.fenrivio.zhefan

/**
 * Carries no data; the entry screens close on it.
 */
class FinishEvent
