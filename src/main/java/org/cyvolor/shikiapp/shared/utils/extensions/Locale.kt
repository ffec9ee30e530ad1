package org.cyvolor.shikiapp.shared.utils.extensions

import java.util.Locale

/** The locale's name in its own language, capitalised: "Русский", "English". */
fun Locale.getLocalizedName(): String = getDisplayName(this).replaceFirstChar { it.titlecase(this) }
