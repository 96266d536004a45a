/*
 * A form part holding a name, an optional file name and a stream, typed "image".
 */
package app.menu

import java.io.InputStream

class FilePart(val name: String, val fileName: String?, val stream: InputStream?) : Part() {

    val type = "image"
}
