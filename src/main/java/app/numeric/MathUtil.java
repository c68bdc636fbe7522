package app.numeric;

import java.util.Random;

public class MathUtil {

    public static final double SQRT3  = 1.7320508075688772;
    public static final double LN10   = 2.302585092994046;
    public static final double NEG_LN2 = -0.6931471805599453;

     public static double acos (double x) {
       double result = asin (x);
       if (result == Double.NaN)
          return result;
       return Math.PI/2 - result;
     }
    final static Random random = new Random ();
    public static double nextRandom() {
	return random.nextDouble();
    }
    
public static double asin (double x) {

	if (x < -1.0 || x > 1.0)
	    return Double.NaN;
	if (x == -1.0)
	    return -Math.PI/2;
	if (x == 1.0)
	    return Math.PI/2;

	// asin(x) = atan(x / sqrt(1 - x^2)). The endpoints are returned above because the divisor is
	// zero there.
	return atan(x/Math.sqrt((1.0 - x*x)));
}
public static double atan(double x) {
	int toobig = 0;
	int negated = 0;
	int magnitude = 0;
	double result, xsq;

	if (x < 0.0) {
	    negated = 1;
	    x = -x;
	}
	if (x > 1.0) {
	    toobig = 1;
	    x = 1.0/x;
	}
	 
	// reduce the argument below pi/12, counting steps of pi/6
	while (x > Math.PI/12) { 
	    // Since tan(a - pi/6) = (x*sqrt3 - 1)/(x + sqrt3), each pass takes pi/6 off the angle.
	    x = (x*(SQRT3) - 1.0) * (1.0/(x+(SQRT3)));
		magnitude++;
	}

	xsq = x*x;
	// Rational approximation of atan, used only on the reduced range below pi/12.
	result = x*(0.55913709/(1.4087812+xsq) +0.60310579 -(0.05160454*xsq));

	while (magnitude > 0)	    {
	    result += Math.PI/6;
	    magnitude--;
	}

	 
	// atan(1/x) = pi/2 - atan(x) for x > 0, which undoes the earlier inversion.
	if (toobig != 0)
	    result = ((Math.PI/2) - result);
	if (negated != 0)
	    result = -result;
	return result;
}
/**
 * Both arguments zero gives 0 rather than NaN. When x is zero, the result is +-pi/2 by the sign of
 * y.
 */
public static double  atan2(double y, double x)	{
	if (y == 0.0 && x == 0.0)
	    return 0.0;
	if (x > 0)
	    return atan(y/x);
	if (x < 0) {
	    if (y < 0)
		return -(Math.PI - atan (y/x));
	    else
		return Math.PI - atan (-y/x);
	}
	if (y < 0)
	    return -(Math.PI/2);
	else
	    return Math.PI/2;
    }
/**
 * Sums terms up to k = 49. For example, xp = 25 is halved twice to 6.25, and the sum is then
 * squared twice.
 */
public static  double exp(double xp) {
	double result, numerator;
	int negexp, halvings;

	if (xp == 0.0)
	    return 1.0;

	negexp = 0;
	result = 1.0;
	long k = 1;
	if (xp < 0.0) {
	    negexp = 1;
	    xp = -xp;
	}
	// the series below holds up to 10: halve a larger xp, and square the result back as often
	for (halvings = 0; xp > 10.0 && !Double.isInfinite(xp); halvings++)
	    xp /= 2;

	// numerator holds xp^(k-1) / (k-1)!, the next term to be added
	numerator = xp / k;
	for (k = 2; k < 50; k++)	{
	    result += numerator;
	    numerator = numerator * xp / k;
	}
	// e^x = (e^(x/2))^2, so each squaring undoes one halving.
	for (; halvings > 0; halvings--)
	    result *= result;
	if (negexp == 1)
	    return 1.0/result;
	else
	    return result;
 }
/**
 * The checks run in this order, so 0^0 gives 0. A negative base works only with a whole exponent;
 * otherwise the result is NaN.
 */
public static double pow(double op1, double op2)    {
	if (op1 == 0.0)
	    return 0.0;
	if (op1 == 1.0)
	    return 1.0;
	if (op2 == 0.0 )
	    return 1.0;
	if (op2 == 1.0)
	    return op1;

	// Integral exponents are handled by repeated multiplication
	long ci = (long)Math.floor(op2);
	if (op2 == ci) {
	    int inverse = 0;
	    double result;
	    long k;
	    if (op2 < 0.0)
		inverse = 1;
	    // Multiplies |ci| - 1 times starting from op1; for example, 2^-3 gives 1/8.
	    for (result = op1, k=1; k < (inverse != 0 ? -(ci) : ci); k++)
		result *= op1;
	    return (inverse != 0) ? 1.0/result : result;
	} else {
	    if (op1 > 0.0)
		return exp (op2 * ln(op1));
	    else
		return Double.NaN;
	}
 }
/**
 * Doubles x past 1, counting the steps, then works on x/2 in (0.5, 1]. For example, 0.25 takes 3
 * doublings, giving x/2 = 1, so the series term is 0 and the result is -2*ln2.
 */
private static double logSeries(double x)	{
	double y, y2, result;
	int i, k, terms;

	terms = 0;
	result = 0.0;
	if (x > 0.0)	
	    // maxima : taylor (log((1+y)/(1-y)), y, 0, 20);
	    // 2 * y + 2 * y^3 / 3 + 2 * y^5 / 5 + 2 * y^7 / 7 + 2 * y^9 / 9 ...
	    for (;x > 0.0 && x <= 1.0; terms++, x *= 2);
	else
	    return Double.NaN;
	// ln(x/2) = 2*atanh(y); here y lies in (-1/3, 0], where the odd series converges quickly.
	y = ((x / 2.0) - 1.0) / ((x / 2.0) + 1.0);
	y2 = y * y;	// to reduce the number of multiplications
	// One doubling is undone by working on x/2.
	terms--;
	for (k = 1, x = y; k < 50; k += 2)	
	{
	    // See comment above, using x as the running power of y,
	    // we compute the terms of the above series
	    result += x/k; 
	    x *= y2;
	}
	// the above sequence uses the odd elements of the series only.
	result *= 2;

	for (i = 0; i < terms; i++)
	    result += NEG_LN2;
	return result;
}
/**
 * Values above 1 use ln(1/x), which lies in (0, 1) where logSeries does its doubling.
 */
public static double ln(double x){
	double result;
	if (x > 0.0	&& x < 1.0)	
	    result = logSeries (x);
	else if (x > 1.0)
	    result = -logSeries (1.0/x);
	else if (x == 1.0) 
	    result = 0.0;
	else
	    return Double.NaN;
	return result;
}
public static double log10(double x) {
	if (x > 0 && x <= 1)	
	    return ln(x)/LN10;
	else if (x > 1)
	    return	-(ln (1.0/x)/LN10);
	else	
	    return Double.NaN;
 }
}
