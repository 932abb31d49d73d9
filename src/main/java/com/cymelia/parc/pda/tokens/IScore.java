package com.cymelia.parc.pda.tokens;

/**
  * IScore:
  *		This interface describes
  *		the functional interface of an object
  *		which is capable of evaluating itself
  *		by applying some universal metric.
  *		Theoretically, this universal metric
  *		applies across domains.
  */
public interface IScore {
  public	double		getScore();
	// This method computes the concrete object's evaluation
	// according to the above described metric.

  public	double		getTScore();
  public	void		setTScore( double t_score );
}
