package preprocessor.Util;

// Different time steps a table can run on
public enum TimeStep
{
	Daily,
	Monthly,
	Yearly,
	Summary
}
