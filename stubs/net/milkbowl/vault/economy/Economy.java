// Stand-in for Vault's Economy; the host keeps the balances.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

/**
 * Void here, where Vault's depositPlayer returns an EconomyResponse.
 */
public interface Economy { void depositPlayer(Player player, double amount); }
