// Stand-in for the mpush client's com.mpush.api.Constants (no registry serves that client): the
// charset the app decodes push payloads with.
package com.mpush.api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface Constants {
    Charset UTF_8 = StandardCharsets.UTF_8;
}
