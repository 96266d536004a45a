/*
 * Each entry of lst becomes a MenuItem2 whose ListAction takes action (default get), href, history
 * and data, with a ListIcon only when the entry has a confirm object.
 */
package browser.ui

import app.menu.ListAction
import app.menu.ListIcon
import app.menu.Menu
import app.menu.MenuItem2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Parses the menu JSON string into a [Menu]; malformed JSON yields an empty menu.
internal object MenuParser : (String) -> Menu {
    override fun invoke(menuStr: String): Menu {
        try {
            val jsonObject = JSONObject(menuStr)
            // A missing title gives an empty string, so the menu keeps a non-empty item list under
            // a blank title.
            var MainText = jsonObject.optString("title")
            if (MainText == null){
                MainText=""
            }
            var jsonArray = jsonObject.optJSONArray("lst")
            if (jsonArray == null){
                jsonArray = JSONArray()
            }
            val array = ArrayList<MenuItem2>()
            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.optJSONObject(i)
                val text = jsonObj.optString("text", "")
                val icon = jsonObj.optString("icon", "")
                val actionString = jsonObj.optString("action","get")
                val linkData = jsonObj.optString("href", "")
                var history = jsonObj.optString("history")
                // A missing history takes the get-based default: "1" for get, else "0".
                if (history.isEmpty())
                    // For example, {"action":"post"} gets history "0", while an entry with no
                    // action defaults to get and gets "1".
                    history = if (actionString=="get") "1" else "0"

                var data = jsonObj.optString("data")
                if (data == null)
                    data = ""
                val action = ListAction(actionString, linkData,  history, data)
                var confirm: ListIcon? = null
                val confirmObj = jsonObj.optJSONObject("confirm")
                // Missing btn_yes or btn_no give empty strings; an entry without confirm keeps
                // confirm null.
                if (confirmObj != null) {
                    val text2 =confirmObj.optString("text","")
                    val yesBtn = confirmObj.optString("btn_yes")
                    val noBtn = confirmObj.optString("btn_no")
                    confirm = ListIcon(text2,
                        yesBtn, noBtn)
                }
                // Since i always equals the current size, add(i, …) appends, so items keep the
                // order of lst.
                array.add(i, MenuItem2(text, icon, action, confirm))
            }
            return Menu(MainText, array)
        }
        catch (e: JSONException) {
            // Any JSONException drops the items built so far and returns a blank title and an
            // empty list.
            return Menu("", emptyList())
        }
    }
}
