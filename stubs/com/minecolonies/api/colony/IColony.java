// Stand-in for MineColonies' IColony: a colony.
package com.minecolonies.api.colony;

public interface IColony {
}
