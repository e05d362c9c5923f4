/*
 * Declares one contract: implementers report a name as a string.
 */
package com.evbevia.retrospective.api;

public interface MyPluginComponent
{
    String getName();
}
