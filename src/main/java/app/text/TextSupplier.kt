package app.text

import functions.Marker

/**
 * Поставщик текста.
 */
interface TextSupplier : Marker, () -> String {
    /**
     * Возвращает текст.
     */
    fun get() : String
}
