package com.fenrivio.zhefan.api.result

import java.io.Serializable

/**
 * A cover photo of an event in the main list; the app reads none of its fields.
 */
class PhotoMainBean : Serializable
