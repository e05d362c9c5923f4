package com.evbevia.retrospective.migration_to_cloud.dto;

/**
 * An access restriction of a cloud retrospective. Server retros carry none, so the list is always
 * empty.
 */
public class AccessRestrictionDTO {
}
