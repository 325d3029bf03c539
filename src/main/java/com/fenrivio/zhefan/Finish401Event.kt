package com.fenrivio.zhefan

/**
 * Posted when the backend answers 401; subscribers close their screens.
 */
class Finish401Event
