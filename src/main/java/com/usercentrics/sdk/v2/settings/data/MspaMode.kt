/*
 * Enumerates the three serializable MspaMode values.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

/**
 * Constants serialize by their exact names, so renaming one changes the encoded form.
 */
@Serializable
enum class MspaMode {
    NOT_APPLICABLE,
    SERVICE_PROVIDER,
    OPT_OUT_OPTION
}
