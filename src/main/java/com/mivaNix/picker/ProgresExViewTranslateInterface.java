package com.mivaNix.picker;

/**
 * Интерфейс для перевода текущего, минимального и максимального значения в значение TextView в ProgresExView<br>
 * */
public interface ProgresExViewTranslateInterface {
	/**
	 * Each method returns the text shown for the given value.
	 */
	public abstract String translateCurrent(int value);
	public abstract String translateMin(int value);
	public abstract String translateMax(int value);
}
