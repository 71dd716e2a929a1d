// Stand-in for the agent's string localizer: a type only, nothing is called on it.
package com.wily.util.i18n;

/**
 * Localizes the agent's messages.
 */
public interface IStringLocalizer
{
}
