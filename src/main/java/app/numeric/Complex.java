package app.numeric;

/** A complex number, the value of complex(re,im). */
public class Complex {
  public double re;
  public double im;

  public Complex (double re, double im) {
    this.re = re;
    this.im = im;
  }
  public String toString () {
     return ("("+re+", "+im+")");
  }
}
