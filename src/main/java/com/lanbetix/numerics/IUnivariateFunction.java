/*
 * A contract for any function mapping one double to one double.
 */
package com.lanbetix.numerics;

public interface IUnivariateFunction {
	double eval(double x);
}
