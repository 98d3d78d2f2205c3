/*
 * Holds one cart's id and a single article: its id, label, category, currency, price and quantity.
 * Every value is set once in a constructor and only read through getters afterwards.
 */
package com.ad4screen.sdk.analytics;

/**
 * An article added to a cart.
 */
public class Cart
{
	public static class Item
	{
		private final String id;
		private final String label;
		private final String category;
		private final String currency;
		private final double price;
		private final int quantity;

		public Item(String id, String label, String category, String currency, double price, int quantity)
		{
			this.id = id;
			this.label = label;
			this.category = category;
			this.currency = currency;
			this.price = price;
			this.quantity = quantity;
		}

		public String getId()
		{
			return id;
		}

		public String getLabel()
		{
			return label;
		}

		public String getCategory()
		{
			return category;
		}

		public String getCurrency()
		{
			return currency;
		}

		public double getPrice()
		{
			return price;
		}

		public int getQuantity()
		{
			return quantity;
		}
	}

	private final String id;
	private final Item item;

	/**
	 * A cart carries exactly one item, so adding several articles takes one Cart per article.
	 * Neither the id nor the item is checked for null.
	 */
	public Cart(String id, Item item)
	{
		this.id = id;
		this.item = item;
	}

	public String getId()
	{
		return id;
	}

	public Item getItem()
	{
		return item;
	}
}
