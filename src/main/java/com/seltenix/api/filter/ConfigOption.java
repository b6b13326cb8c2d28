package com.seltenix.api.filter;

/**
 * This is a data structure wrapper for a configuration option.  It holds the type,
 * value and corresponding data for the configuration option.
 *
 */
public class ConfigOption {

    private int m_configOptionType, m_configOptionValue;
    /**
     * The data is held by reference, not copied, so later changes to a list passed in show through
     * getConfigOptionData. Null means the option has no data.
     */
    private Object m_configOptionData;

    /**
     * Construct an empty configuration option with type zero.  In order to use this
     * option it must be filled in and then passed to the appropriate filter instance.
     */
    public ConfigOption() {
        m_configOptionType = 0;
        m_configOptionValue = 0;
        m_configOptionData = null;
    }

    /**
     * Create an option by passing in all of the parameters.
     * @param theConfigOptionType the option type.
     * @param theConfigOptionValue the value used by integer type options, zero otherwise.
     * @param theConfigOptionData the data for more complex option types like lists, null otherwise.
     */
    public ConfigOption(int theConfigOptionType, int theConfigOptionValue, Object theConfigOptionData) {
        // Nothing is checked here; any mix of type, value and data, including null data, is stored
        // as given.
        m_configOptionType = theConfigOptionType;
        m_configOptionValue = theConfigOptionValue;
        m_configOptionData = theConfigOptionData;
    }

    /**
     * Set the configuration option type.
     * @param configOptionType the option type.
     */
    public void setConfigOptionType(int configOptionType) {
        // The setters are independent, so changing the type leaves the old value and data in
        // place. Reset them too when switching to another kind of option.
        m_configOptionType = configOptionType;
    }

    /**
     * Get the configuration option type.
     * @return the option type.
     */
    public int getConfigOptionType() {
        return m_configOptionType;
    }

    /**
     * Set the configuration option integer value type.
     * @param configOptionValue the option integer value.
     */
    public void setConfigOptionValue(int configOptionValue) {
        m_configOptionValue = configOptionValue;
    }

    /**
     * Get the configuration option integer value type.
     * @return the option integer value.
     */
    public int getConfigOptionValue() {
        return m_configOptionValue;
    }

    /**
     * Set the configuration option data.
     * @param configOptionData the option data.
     */
    public void setConfigOptionData(Object configOptionData) {
        m_configOptionData = configOptionData;
    }

    /**
     * Get the configuration option data.
     * @return the option data.
     */
    public Object getConfigOptionData() {
        return m_configOptionData;
    }
}
