package app.text

/**
 * Поставщик текста.
 */
interface TextSupplier : PageEvent, () -> String {
    /**
     * Возвращает текст.
     */
    fun get() : String
}
