/*
 * Creates the mod's one SimpleChannel and registers each message type on it with a numeric id, an
 * encode and decode pair, a handler and the direction it travels. CHANNEL is built when the class
 * loads, and register() must run before any packet class sends through it. Client and server must
 * run the same sequence, because ids are assigned by position alone. A peer is admitted only when
 * its version string matches PROTOCOL_VERSION exactly.
 */
package com.garrezo.inocruise.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The single network channel.
 */
public final class CruiseNetwork {

    /**
     * Compared by exact string equality on both sides, so a peer reporting any different string is
     * refused, not treated as partly compatible.
     */
    private static final String PROTOCOL_VERSION = "37";

    /**
     * Passed to each registration: a message registered with TO_SERVER is meant to arrive only at
     * the server, and one registered with TO_CLIENT only at the client.
     */
    private static final Optional<NetworkDirection> TO_CLIENT = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
    private static final Optional<NetworkDirection> TO_SERVER = Optional.of(NetworkDirection.PLAY_TO_SERVER);

    /**
     * The three arguments after the name are the version this side announces, the test a client
     * applies to the server's version, and the test a server applies to the client's version; both
     * tests are the same equals check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("inocruise", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    private CruiseNetwork() {
    }

    public static void register() {
        // Ids start at 0 and rise by one per call, so the 34 registrations below take ids 0 to 33:
        // OpenSellPacket is 0, AuctionActionPacket 1 and AuctionViewPacket 2.
        int id = 0;
        CHANNEL.registerMessage(id++, OpenSellPacket.class, OpenSellPacket::encode, OpenSellPacket::decode, OpenSellPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(id++, AuctionActionPacket.class, AuctionActionPacket::encode, AuctionActionPacket::decode, AuctionActionPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(id++, AuctionViewPacket.class, AuctionViewPacket::encode, AuctionViewPacket::decode, AuctionViewPacket::handle, TO_CLIENT);
        // The bestiary
        CHANNEL.registerMessage(id++, BestiaryPackets.Ask.class, BestiaryPackets.Ask::encode, BestiaryPackets.Ask::decode, BestiaryPackets.Ask::handle, TO_SERVER);
        // Direction follows each registration, not the message's name: BestiaryPackets.Ask goes to
        // the server here, while ErrandPackets.Ask further down goes to the client.
        CHANNEL.registerMessage(id++, BestiaryPackets.Show.class, BestiaryPackets.Show::encode, BestiaryPackets.Show::decode, BestiaryPackets.Show::handle, TO_CLIENT);
        // The Forgetting
        CHANNEL.registerMessage(id++, ForgettingPackets.Open.class, ForgettingPackets.Open::encode, ForgettingPackets.Open::decode, ForgettingPackets.Open::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, ForgettingPackets.Choose.class, ForgettingPackets.Choose::encode, ForgettingPackets.Choose::decode, ForgettingPackets.Choose::handle, TO_SERVER);
        // The log book
        CHANNEL.registerMessage(id++, LogBookPackets.Ask.class, LogBookPackets.Ask::encode, LogBookPackets.Ask::decode, LogBookPackets.Ask::handle, TO_SERVER);
        CHANNEL.registerMessage(id++, LogBookPackets.Show.class, LogBookPackets.Show::encode, LogBookPackets.Show::decode, LogBookPackets.Show::handle, TO_CLIENT);
        // Civilian dialogue
        CHANNEL.registerMessage(id++, CivilianPackets.Talk.class, CivilianPackets.Talk::encode, CivilianPackets.Talk::decode, CivilianPackets.Talk::handle, TO_CLIENT);
        // The notice board
        CHANNEL.registerMessage(id++, NoticeBoardPackets.Show.class, NoticeBoardPackets.Show::encode, NoticeBoardPackets.Show::decode, NoticeBoardPackets.Show::handle, TO_CLIENT);
        // A new registration above this line would move NoticeBoardPackets.Deliver from id 11 to
        // 12, so a peer built with the old order would read 11 as a different message.
        CHANNEL.registerMessage(id++, NoticeBoardPackets.Deliver.class, NoticeBoardPackets.Deliver::encode, NoticeBoardPackets.Deliver::decode, NoticeBoardPackets.Deliver::handle, TO_SERVER);
        // The fever
        CHANNEL.registerMessage(id++, FeverPackets.Show.class, FeverPackets.Show::encode, FeverPackets.Show::decode, FeverPackets.Show::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, FeverPackets.Deliver.class, FeverPackets.Deliver::encode, FeverPackets.Deliver::decode, FeverPackets.Deliver::handle, TO_SERVER);
        // The swordsmith
        CHANNEL.registerMessage(id++, SwordsmithPackets.Show.class, SwordsmithPackets.Show::encode, SwordsmithPackets.Show::decode, SwordsmithPackets.Show::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, SwordsmithPackets.Ask.class, SwordsmithPackets.Ask::encode, SwordsmithPackets.Ask::decode, SwordsmithPackets.Ask::handle, TO_SERVER);
        // The cooking contest
        CHANNEL.registerMessage(id++, ContestPackets.Show.class, ContestPackets.Show::encode, ContestPackets.Show::decode, ContestPackets.Show::handle, TO_CLIENT);
        // ContestPackets.Show takes id 16 and ContestPackets.Enter takes id 17; Show.handle and
        // Enter.handle run when those ids arrive.
        CHANNEL.registerMessage(id++, ContestPackets.Enter.class, ContestPackets.Enter::encode, ContestPackets.Enter::decode, ContestPackets.Enter::handle, TO_SERVER);
        // The tournament
        CHANNEL.registerMessage(id++, TournamentPackets.Show.class, TournamentPackets.Show::encode, TournamentPackets.Show::decode, TournamentPackets.Show::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, TournamentPackets.Enter.class, TournamentPackets.Enter::encode, TournamentPackets.Enter::decode, TournamentPackets.Enter::handle, TO_SERVER);
        // Errands
        CHANNEL.registerMessage(id++, ErrandPackets.Ask.class, ErrandPackets.Ask::encode, ErrandPackets.Ask::decode, ErrandPackets.Ask::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, ErrandPackets.Give.class, ErrandPackets.Give::encode, ErrandPackets.Give::decode, ErrandPackets.Give::handle, TO_SERVER);
        // The town hall
        CHANNEL.registerMessage(id++, TownHallPackets.Show.class, TownHallPackets.Show::encode, TownHallPackets.Show::decode, TownHallPackets.Show::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, TownHallPackets.Act.class, TownHallPackets.Act::encode, TownHallPackets.Act::decode, TownHallPackets.Act::handle, TO_SERVER);
        // Falling stars
        CHANNEL.registerMessage(id++, StarPackets.Fall.class, StarPackets.Fall::encode, StarPackets.Fall::decode, StarPackets.Fall::handle, TO_CLIENT);
        // Distress signals
        CHANNEL.registerMessage(id++, DistressPackets.Show.class, DistressPackets.Show::encode, DistressPackets.Show::decode, DistressPackets.Show::handle, TO_CLIENT);
        // DistressPackets.Deliver is 26. The single-message groups CivilianPackets.Talk (9),
        // StarPackets.Fall (24) and FogPackets.Fog (27) travel only to the client, while
        // OpenSellPacket (0) travels only to the server.
        CHANNEL.registerMessage(id++, DistressPackets.Deliver.class, DistressPackets.Deliver::encode, DistressPackets.Deliver::decode, DistressPackets.Deliver::handle, TO_SERVER);
        // Fog
        CHANNEL.registerMessage(id++, FogPackets.Fog.class, FogPackets.Fog::encode, FogPackets.Fog::decode, FogPackets.Fog::handle, TO_CLIENT);
        // The inn
        CHANNEL.registerMessage(id++, InnPackets.Show.class, InnPackets.Show::encode, InnPackets.Show::decode, InnPackets.Show::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, InnPackets.Rent.class, InnPackets.Rent::encode, InnPackets.Rent::decode, InnPackets.Rent::handle, TO_SERVER);
        // The warehouse
        CHANNEL.registerMessage(id++, WarehousePackets.Show.class, WarehousePackets.Show::encode, WarehousePackets.Show::decode, WarehousePackets.Show::handle, TO_CLIENT);
        CHANNEL.registerMessage(id++, WarehousePackets.Deliver.class, WarehousePackets.Deliver::encode, WarehousePackets.Deliver::decode, WarehousePackets.Deliver::handle, TO_SERVER);
        // Second Thoughts
        CHANNEL.registerMessage(id++, SecondThoughtsPackets.Open.class, SecondThoughtsPackets.Open::encode, SecondThoughtsPackets.Open::decode, SecondThoughtsPackets.Open::handle, TO_CLIENT);
        // SecondThoughtsPackets.Choose is the last registration, at id 33; a message added after
        // it would take 34 without moving any existing id.
        CHANNEL.registerMessage(id++, SecondThoughtsPackets.Choose.class, SecondThoughtsPackets.Choose::encode, SecondThoughtsPackets.Choose::decode, SecondThoughtsPackets.Choose::handle, TO_SERVER);
    }
}
