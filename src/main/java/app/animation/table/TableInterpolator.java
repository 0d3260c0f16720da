package app.animation.table;

import android.view.animation.Interpolator;

abstract class TableInterpolator implements Interpolator
{
	/** Значения из таблицы */
	private final float[] samples;
	/** Шаг между значениями таблицы. */
	private final float step;
	
	/**
	 * Создаёт интерполятор по таблице значений, по умолчанию таблица должна
	 * быть разбита на оси OX, с интервалом между соседями 1/(N - 1), где N —
	 * длина таблицы.
	 */
	protected TableInterpolator(float[] samples)
	{
		this.samples = samples;
		// Needs at least two samples; with one, step is infinite and index becomes -1.
		step = 1.0f / (samples.length - 1);
	}
	
	@Override
	public float getInterpolation(float time)
	{
		if(time >= 1)
			return 1;
		else if(time <= 0)
			return 0;

		// Линейная интерполяция между соседними значениями таблицы.
		int index = Math.min
			((int)(time * (samples.length - 1))
			, samples.length - 2
			);
		// With 5 samples, step is 0.25; time 0.6 blends samples[2] and samples[3] at fraction 0.4.
		return samples[index] + (time - index * step) / step *
			(samples[index + 1] - samples[index]);
	}
}
