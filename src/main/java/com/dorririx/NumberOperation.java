package com.dorririx;

public class NumberOperation {
	/**Функция округлить дробное значение до указанной точности*/
	public static double round(double value, int precision) 
	{
		if( precision < 0 ) 
		{
			throw new IllegalArgumentException();
		}

		// Scales, rounds half up, then scales back, e.g. round(3.14159, 2): 314.159 becomes 314,
		// which gives 3.14.
		long factor = (long) Math.pow(10, precision);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
	
	/**Функция для получения символьного процента*/
	public static final double numberToPercent(int number, int percent)
	{
		// Returns 0 instead of Infinity or NaN. Example: numberToPercent(200, 50) = 50*100/200 =
		// 25.
		if(number == 0) return 0;

		return (double)percent * 100 / number;
	}
	
	/**Функция для получения количества указанного процента числа*/
	public static final double percenToNumber(int percent, int number)
	{
		if(percent == 0) return 0;

		// Example: percenToNumber(25, 200) = 25/100*200 = 50.
		return (double)percent/100*number;
	}
}
