// Stand-in for the publisher's small static helpers
package com.playray.tools;

public class Tools
{
	public static double getDistance(double x1, double y1, double x2, double y2)
	{
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	// An index chosen at random, each with the chance of its weight
	public static int getRandomByPossibility(double[] weights)
	{
		double sum = 0;

		for (double w : weights)
		{
			sum += w;
		}

		double r = Math.random() * sum;

		for (int i = 0; i < weights.length - 1; ++i)
		{
			r -= weights[i];

			if (r < 0)
			{
				return i;
			}
		}

		return weights.length - 1;
	}
}
