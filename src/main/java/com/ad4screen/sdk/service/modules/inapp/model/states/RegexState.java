package com.ad4screen.sdk.service.modules.inapp.model.states;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * This state stores a name and a regex matching the value of a state
 * 
 */
@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.states.RegexState")
public final class RegexState extends AbstractState {
    /**
     * The name of the State
     */
    @JsonProperty("name")
    public String name;

    /**
     * The regex to match the State value
     */
    @JsonProperty("regex")
    public Pattern regex;

    /**
     * Default RegexState constructor
     */
    public RegexState() {
        // name and regex stay null, so matches returns false until both are set.
        super();
    }

    /**
     * RegexState constructor
     * 
     * @param name name of the State used
     * @param regex regex of the State used, compiled case-insensitive
     */
    public RegexState(final String name, final String regex) {
        this.name = name;
        // Matching ignores case. Pattern.compile throws on a null regex.
        this.regex = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean matches(Map<String, State> states) {
        // Obtain current state
        State state = states.get(name);

        // The map is keyed by state name. The name check below also requires the stored State to
        // carry that same name.
        if (state == null) {
            // We do not have the same status
            return false;
        }

        // Check Name
        if (name == null || !name.equals(state.name)) {
            // We do not have the same status
            return false;
        }

        // Check value
        if (regex != null) {
            // matches() needs the whole value to fit the pattern, not just a substring.
            return regex.matcher(state.value).matches();
        } else {
            return false;
        }
    }

}
