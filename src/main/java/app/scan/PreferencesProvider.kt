package app.scan

import android.content.Context
import android.content.SharedPreferences

object PreferencesProvider {

    /**
     * Returns an instance of SharedPreferences for the mjcs_preferences file.
     *
     * @param context The context used to access shared preferences.
     * @return The SharedPreferences instance.
     */
    fun getPreferences(context: Context): SharedPreferences {
        // Every preference read here shares this one private file. Renaming it loses saved values.
        return context.getSharedPreferences("mjcs_preferences", Context.MODE_PRIVATE)
    }
}
