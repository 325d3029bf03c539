package com.fenrivio.zhefan

/**
 * Carries no data; posted when the real-name verification is done.
 */
class FinishRealName
