/*
 * Writes a Cart as one flat JSON object. The cart identifier goes under cartId, and the fields of
 * its single item (article id, label, category, currency, price and quantity) follow at the same
 * level rather than in a nested object.
 */
package com.ad4screen.sdk.common.json;

import com.ad4screen.sdk.analytics.Cart;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Custom JSON serializer for {@link Cart} objects
 */
public class CartSerializer extends JsonSerializer<Cart>
{
    @Override
    public void serialize(Cart value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        writeCart(value, gen, serializers);
    }

    public void writeCart(Cart value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        gen.writeStartObject();

        gen.writeStringField("cartId", value.getId());

        // The item must be non-null. getItem is called again for every field, and a null item
        // throws NullPointerException after the object start and cartId have already been written.
        gen.writeStringField("articleId", value.getItem().getId());
        gen.writeStringField("label", value.getItem().getLabel());
        gen.writeStringField("category", value.getItem().getCategory());
        gen.writeStringField("currency", value.getItem().getCurrency());
        // Price and quantity are written as JSON numbers, not strings, and their exact numeric
        // form follows the Item getters.
        gen.writeNumberField("price", value.getItem().getPrice());
        gen.writeNumberField("quantity", value.getItem().getQuantity());

        gen.writeEndObject();
    }

}
