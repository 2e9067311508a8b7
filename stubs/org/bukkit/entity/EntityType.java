/* Stand-in for the Paper API (not Paper): the entity types of the stand-in world. */
package org.bukkit.entity;

public enum EntityType { PLAYER, ARMOR_STAND }
