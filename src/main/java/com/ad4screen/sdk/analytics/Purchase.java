package com.ad4screen.sdk.analytics;

/**
 * A purchase, written to JSON by its public fields.
 */
public class Purchase
{
	public final String id;
	public final String currency;
	public final double totalPrice;

	public Purchase(String id, String currency, double totalPrice)
	{
		this.id = id;
		this.currency = currency;
		this.totalPrice = totalPrice;
	}
}
