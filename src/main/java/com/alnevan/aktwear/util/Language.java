package com.alnevan.aktwear.util;

/**
 * Languages the app can be set to. value is what is stored under Const.LANGUAGE in the "ANKATER"
 * preferences; for en, zh, fr, de and es it is also the code Locale.getLanguage() returns.
 */
public enum Language {
	en("en"), zh("zh"), zh_TW("zh_TW"), zh_CN("zh_CN"), fr("fr"), de("de"), es("es");

	public String value;

	Language(String value) {
		this.value = value;
	}

	/**
	 * The language whose value is the given string, or null when none matches (also for null).
	 */
	public static Language getSpecificLanguage(String value) {
		for (Language language : values()) {
			if (language.value.equals(value)) {
				return language;
			}
		}
		return null;
	}
}
