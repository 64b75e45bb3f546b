package com.lib;

/** Класс, описывающий режимы выбора файлов, директорий
 * 
 * */
public class SelectionMode {
	/** Режим создания*/
	public static final int MODE_CREATE = 0;
	/** Режим открытия*/
	public static final int MODE_OPEN = 1;
}
