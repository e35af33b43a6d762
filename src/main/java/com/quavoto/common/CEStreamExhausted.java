/*
 * Checked IOException subtype with no message and only the implicit constructor.
 */
package com.quavoto.common;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
