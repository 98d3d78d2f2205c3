package com.ad4screen.sdk.service.modules.inapp.model;

import com.ad4screen.sdk.common.UrlEncoder;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.model.displayformats.BoxFormat;
import com.ad4screen.sdk.model.displayformats.Format;
import com.ad4screen.sdk.model.displayformats.GroupFormat;

import java.util.HashMap;

/**
 * In-app configuration: the display rules and the messages by identifier.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.InAppConfig")
public class InAppConfig
{
    /**
     * Array of {@link Rule} objects
     */
    @JsonProperty("rules")
    public Rule[] rules = new Rule[0];

    /**
     * Hashmap of {@link Message}s with their identifiers as keys
     */
    @JsonProperty("messages")
    public HashMap<String, Message> messages = new HashMap<String, Message>();

    /**
     * Default Constructor
     */
    public InAppConfig()
    {
    }

    /**
     * Updates the Messages of the current {@link InAppConfig} with the messages from the InAppConfig sent in parameters. Also updates the rules.
     * 
     * @param other The {@link InAppConfig} to merge with the current {@link InAppConfig}
     */
    public void merge(InAppConfig other)
    {
        // Rules are directly copied
        this.rules = other.rules;

        // Messages
        HashMap<String, Message> messages = new HashMap<String, Message>();
        // The merged map is built from other's ids only, so messages missing from other are
        // dropped. A message kept from this is reused, which preserves displayCount and
        // lastDisplayTime; only its format is replaced.
        for (String messageId : other.messages.keySet())
        {
            Message message = this.messages.get(messageId);
            if (message == null)
            {
                // New Message
                message = other.messages.get(messageId);
            }
            else
            {
                // Already existing message : keep its display statistics, only replace its format
                message.format = other.messages.get(messageId).format;
            }

            // The key is the format id, not messageId, so an entry whose two ids differ moves to
            // its format id. A null format throws here. When two formats share an id, the last one
            // put wins.
            messages.put(message.format.id, message);
        }

        this.messages = messages;
    }

    /**
     * Returns the in-app message corresponding to the format identifier.
     * <p>
     * format identifier is like "messageId#level1Id#level2Id..."; only the first part is used to find the message.
     * </p>
     * 
     * @param id a format identifier
     * @return the related in-app message or null
     * @see #getState(String)
     */
    public Message getMessage(String id)
    {
        if (id == null)
        {
            return null;
        }
        else
        {
            // split drops trailing empty strings. "m#" gives one part, so the whole "m#", hash
            // included, is used as the key.
            String[] parts = id.split("#");
            if (parts.length > 1)
            {
                // id has this composition: "messageId#level1Id#level2Id...", the first item is the message
                return this.messages.get(parts[0]);
            }
            else
            {
                // id is a message identifier
                return this.messages.get(id);
            }
        }
    }

    /**
     * Returns the format corresponding to the identifier. The format can be a lower level one.
     * <p>
     * Identifier is like "messageId#level1Id#level2Id..."
     * </p>
     * 
     * @param id a format identifier
     * @return the related format or null
     * @see #getMessage(String)
     */
    public Format getState(String id)
    {
        Format state = null;
        if (id == null)
        {
            return null;
        }
        else
        {
            String[] parts = id.split("#");
            if (parts.length > 1)
            {
                // id has this composition: "messageId#level1Id#level2Id...", the first item is the message
                Message message = this.messages.get(parts[0]);
                if (message == null)
                {
                    // No message found
                    return null;
                }
                else
                {
                    // Search for the rest of the canvas
                    state = message.format;

                    // Go in depth
                    int i = 1;
                    // Each level is looked up by its full prefix. For "m#0#1", the first pass
                    // looks up "m#0" in the message format, and the second looks up "m#0#1" in
                    // that child. The loop stops as soon as a level is not found.
                    while (i < parts.length && state != null)
                    {
                        // Build current array to process (parts from 0 to i)
                        String[] stateIds = new String[i + 1];
                        System.arraycopy(parts, 0, stateIds, 0, i + 1);

                        // Search for the corresponding child
                        state = findChildState(state, UrlEncoder.join("#", stateIds));
                        i++;
                    }
                    return state;
                }
            }
            else
            {
                // id is a message identifier
                Message message = this.messages.get(id);
                if (message == null)
                {
                    return null;
                }
                else
                {
                    return message.format;
                }
            }
        }
    }

    /**
     * Retrieves a child format from its parent and identifier.
     * 
     * @param parent The parent format from which we are searching
     * @param id The identifier of the child
     * @return The child format if found, or null if not found
     */
    public Format findChildState(Format parent, String id)
    {
        // id must not be null, because it is dereferenced in both branches below.
        if (parent == null)
        {
            return null;
        }
        else if (parent instanceof BoxFormat)
        {
            // Search in boxes if any
            BoxFormat box = (BoxFormat) parent;
            // A box child matches only when its content id equals the whole joined id. The box's
            // content must be non-null.
            if (id.equals(box.content.id))
            {
                return box.content;
            }
        }
        else if (parent instanceof GroupFormat)
        {
            // Search in views
            GroupFormat group = (GroupFormat) parent;
            for (int i = 0; i < group.views.length; i++)
            {
                // Group children are matched by position, not by their own id. With group id "m",
                // the third view is "m#2". Nested levels work only if each group's id equals its
                // own path.
                if (id.equals(group.id + "#" + i))
                {
                    return group.views[i].format;
                }
            }
        }

        return null;
    }
}
