/*
 * Collects page, total and tips through setters, then build wraps them into Tips; any unset values
 * stay zero or empty.
 */
package app.menu

class TipsBuilder {

    private var tips: List<Any?> = emptyList()
    private var page = 0
    private var total = 0

    fun build(): Tips {
        return Tips(page, total, tips)
    }

    fun setTips(tips: ArrayList<Any?>) {
        this.tips = tips
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setTotal(total: Int) {
        this.total = total
    }
}
