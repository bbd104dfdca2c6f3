package com.torletec.zhuozan.baby.feedback.model

/**
 * A picture picked for the feedback, by its file path.
 */
data class ImgData(val path: String)

/**
 * Where an uploaded feedback picture now lives.
 */
data class ImgUploadResData(val url: String?)
