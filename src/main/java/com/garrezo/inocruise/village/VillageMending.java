package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.ServerScopedMap;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.events.ability.AbilityUseEvent;

/**
 * Protection et reconstruction des villages : selon la règle configurée, les dégâts y sont
 * interdits, ou notés puis réparés petit à petit quand un joueur est proche.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageMending {

    private VillageMending() {}

    /**
     * This is the number of breaks per player, village and day that only draw a warning.
     */
    public static final int WARNINGS = 2;

    /** Distance autour du village en deçà de laquelle un joueur permet les réparations. */
    public static final int NEAR = 96;

    private static final int LOOKS = 512;     // positions examinées au plus par appel à mend

    private static final int FLAGS = 18;      // prévenir les clients, sans mise à jour des formes voisines

    private static int mending;               // reconstruction en cours : ses changements ne comptent pas

    /** Travail mené pour un hôte qui arrive. */
    private static int guests;
    /** Travail mené pour un hôte qui part. */
    private static int leaving;

    /** Blocs explorés au-delà desquels on suppose qu'il reste quelque chose à attendre. */
    private static final int HOPES = 256;

    /** Dernier clic droit d'un joueur en village, et dernier bloc cassé en créatif, au tick près. */
    private static ServerLevel handIn;
    private static long handAt;
    private static long handBeside;
    private static long handWhen;
    private static ServerPlayer handBy;
    private static ServerLevel builtIn;
    private static long builtAt;
    private static long builtWhen;

    private record Offence(UUID player, long village) {}
    /**
     * The value holds {day, count of breaks that day}.
     */
    private static final ServerScopedMap<Offence, long[]> BROKEN = ServerScopedMap.create(); // journée, compte
    private static final ServerScopedMap<Offence, Long> TOLD = ServerScopedMap.create();      // dernier jour prévenu
    private static ItemStack careful;         // outil au toucher de soie pour rendre ce qu'un joueur a posé

    public static Rule rule() { return CruiseConfig.VILLAGE_DAMAGE.get(); }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Les mondes d'un serveur arrêté ne reviennent jamais : on oublie ce qui les désigne.
        builtIn = null;
        handIn = null;
        handBy = null;
        // The counters are reset so that a stop during guest or repair work does not leave changes
        // ignored on the next server.
        mending = 0;
        guests = 0;
        leaving = 0;
    }

    /** Exécute {@code work} en comptant ses changements comme ceux d'un hôte qui arrive. */
    public static <T> T asGuest(Supplier<T> work) {
        guests++;
        try {
            return work.get();
        } finally {
            guests--;
        }
    }

    /** Exécute {@code work} en comptant ses changements comme ceux d'un hôte qui part. */
    public static <T> T asGuestLeaving(Supplier<T> work) {
        leaving++;
        try {
            return work.get();
        } finally {
            leaving--;
        }
    }

    /** Le village auquel rattacher un bloc ; {@code null} sur un lot de ville vendu. */
    @Nullable
    public static KnownVillages.Village ground(ServerLevel level, BlockPos pos) {
        KnownVillages.Village village = KnownVillages.at(level, pos);
        if (village == null || !village.town()) return village;
        TownPlots plots = TownPlots.peek(level);
        // Un lot vendu n'est plus protégé par le village.
        return plots != null && plots.sold(village.id(), pos) != null ? null : village;
    }

    // ------------------------------------------------------------------ reconstruction

    /** Appelé quand un bloc de village change : note l'état d'origine pour le remettre plus tard. */
    public static void changing(ServerLevel level, LevelChunk chunk, BlockPos pos,
                                BlockState now, boolean moving) {
        // Repair writes (mending > 0) and calls outside the server check m_18695_ are ignored.
        if (mending > 0 || !level.m_7654_().m_18695_()) return;
        KnownVillages.Village village = ground(level, pos);
        if (village == null || village.dead() || rule() == Rule.NOTHING) return;
        // This must run before the chunk holds the new state, or old would already equal now.
        BlockState old = chunk.m_8055_(pos);
        // Block states are shared instances, so identity means the state is unchanged.
        if (old == now) return;
        VillageDamage damage = VillageDamage.of(level);
        long time = level.m_46467_();
        // Le changement suit-il le clic droit d'un joueur à ce tick ?
        long at = pos.m_121878_();
        // The change is credited to the click only on the same level and the same tick, and only
        // at the clicked block or at the block against the clicked face.
        boolean byHand = handIn == level && handWhen == time && handBy != null
                && (at == handAt || at == handBeside);
        // Ce qu'un créatif casse ou change n'est pas à remettre.
        if ((builtIn == level && builtWhen == time && BlockPos.m_122022_(builtAt).m_123333_(pos) <= 1)
                || byHand && handBy.m_7500_()) {
            damage.settled(village.id(), pos);
            return;
        }
        // Qui a causé le changement.
        VillageDamage.By by = leaving > 0 ? VillageDamage.By.GUEST_GOES
                : guests > 0 ? VillageDamage.By.GUEST_COMES : VillageDamage.By.WORLD;
        // Le contenu part avec le bloc (l'entité est encore là) ; il revient avec lui.
        BlockEntity carried = old.m_155947_()
                ? chunk.m_5685_(pos, LevelChunk.EntityCreationType.CHECK) : null;
        boolean added = damage.changed(village.id(), pos, old, now, carried, by, moving, time);
        // Changes made for a guest arriving or leaving never count as harm or as a player's break.
        if (by != VillageDamage.By.WORLD) return;
        // Le feu, ou un bloc inflammable ajouté, compte comme une attaque du village.
        if (VillageDamage.fire(old) || VillageDamage.fire(now)
                || (added && VillageDamage.burns(now))) {
            damage.harmed(village.id(), time);
        }
        if (byHand && added) {
            damage.harmed(village.id(), time);
            // Un vrai bloc détruit à la main compte comme une casse du joueur.
            if (!old.m_60795_() && !old.m_247087_() && !(old.m_60734_() instanceof LiquidBlock)) {
                brokeTheVillages(handBy, village, pos);
            }
        }
    }

    /** {@code true} si une capacité ne doit pas modifier ce bloc. */
    public static boolean ability(ServerLevel level, BlockPos pos) {
        // Repairs and guest work may always use abilities.
        if (mending > 0 || guests > 0) return false;
        // Un lieu acheté obéit à son propriétaire, pas au village qui l'entoure.
        if (TownPlots.soldAt(level, pos) != null) return true;
        KnownVillages.Village village = ground(level, pos);
        if (village == null || village.dead()) return false;
        Rule rule = rule();
        // Under MEND the ability is allowed, but it marks the village as harmed.
        if (rule == Rule.MEND) VillageDamage.of(level).harmed(village.id(), level.m_46467_());
        return rule == Rule.FORBID;
    }

    /** Le bloc appartient-il au village, et ne doit donc rien rapporter une fois cassé ? */
    public static boolean yieldsNothing(ServerLevel level, BlockPos pos, BlockState state) {
        KnownVillages.Village village = ground(level, pos);
        if (village == null || village.dead() || rule() == Rule.NOTHING) return false;
        VillageDamage damage = VillageDamage.peek(level);
        // With no damage data, any non-air block counts as belonging to the village.
        return damage == null
                ? !state.m_60795_() // sans données, tout bloc non vide est présumé au village
                : damage.ofTheVillage(village.id(), pos, state, level.m_46467_());
    }

    // ------------------------------------------------------------------ réparations

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // This runs once every 20 ticks, on the end phase only.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || level.m_46467_() % 20L != 0 || rule() == Rule.NOTHING) return;
        VillageDamage damage = VillageDamage.peek(level);
        KnownVillages known = damage == null ? null : KnownVillages.peek(level);
        if (known == null) return;
        long now = level.m_46467_();
        for (long id : damage.villages()) {
            VillageDamage.Wounds wounds = damage.wounds(id);
            KnownVillages.Village village = known.get(id);
            if (village == null || village.dead()) {
                damage.forget(id); // village disparu : ses dégâts sont oubliés
                continue;
            }
            // Réparer seulement au calme et sous les yeux d'un joueur.
            if (wounds != null && wounds.toMend() > 0 && wounds.calm(now) && near(level, village)) {
                // At most PACE blocks are placed per village per pass.
                mend(level, damage, id, VillageDamage.PACE);
            }
        }
    }

    /** Un joueur sur le village, ou près de lui. */
    private static boolean near(ServerLevel level, KnownVillages.Village village) {
        BoundingBox box = village.box();
        if (box == null) return false;
        for (ServerPlayer player : level.m_6907_()) {
            // Only X and Z are compared; height is ignored. The box is widened by NEAR (96) on
            // each side.
            if (player.m_20185_() >= box.m_162395_() - NEAR && player.m_20185_() <= box.m_162399_() + NEAR
                    && player.m_20189_() >= box.m_162398_() - NEAR && player.m_20189_() <= box.m_162401_() + NEAR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remettre au plus {@code atMost} blocs, en au plus {@link #LOOKS} regards.
     * Reprend là où le tour précédent s'est arrêté.
     */
    public static int mend(ServerLevel level, VillageDamage damage, long village, int atMost) {
        VillageDamage.Wounds wounds = damage.wounds(village);
        if (wounds == null || wounds.isEmpty()) return 0;
        int mended = 0;
        boolean begun = false;
        for (int looked = 0; mended < atMost && looked < LOOKS; looked++) {
            // When a round is over, the order is rebuilt. The begun flag stops a single call from
            // running more than one full round, even when LOOKS has not been reached.
            if (wounds.next >= wounds.order.length) {
                if (begun) return mended; // un tour complet déjà fait pendant cet appel
                begin(wounds);
                begun = true;
                // Nothing is left to place once the order has been rebuilt.
                if (wounds.order.length == 0) return mended;
            }
            long at = wounds.order[wounds.next++];
            VillageDamage.Was was = wounds.was(at);
            // Positions forgotten earlier in the round are still in order and are skipped here. So
            // are positions left by a guest.
            if (was == null || wounds.guest(at)) continue; // oublié, ou la trace d'un passage
            BlockPos pos = BlockPos.m_122022_(at);
            if (!level.m_46749_(pos)) continue;

            BlockState now = level.m_8055_(pos);
            if (now == was.state()) {
                wounds.forget(at); // déjà en l'état
                damage.touched();
                continue;
            }
            // Le bloc ne tient pas encore : on ne l'abandonne que si le tour précédent n'a rien
            // remis et que rien n'attend dessus.
            if (!stands(level, pos, was.state())) {
                // A block that cannot stand is dropped only in a giving-up round. Even then it is
                // kept if a chain of neighbours to be put back still depends on it.
                if (wounds.givingUp && !awaited(level, wounds, pos)) {
                    wounds.forget(at); // rien n'en dépend
                    damage.touched();
                }
                continue;
            }
            // Ne remettre que si la place est libre ou peut être libérée.
            if (was.state().m_60795_() || level.m_45752_(was.state(), pos, CollisionContext.m_82749_())
                    || makesWay(level, pos, was.state())) {
                put(level, damage, wounds, pos, now, was);
                mended++;
                wounds.mendedInRound++;
            }
            // Sinon on attend que la place se libère : le bloc reviendra au prochain tour.
        }
        return mended;
    }

    /** Prépare un nouveau tour : les blocs à remettre, dans l'ordre où les reposer. */
    private static void begin(VillageDamage.Wounds wounds) {
        // Un tour entier sans rien remettre : on commence à abandonner ce qui ne tient pas.
        wounds.givingUp = wounds.order.length > 0 && wounds.mendedInRound == 0;
        long[] places = wounds.places();
        long[] keyed = new long[places.length];
        for (int i = 0; i < places.length; i++) {
            BlockState state = wounds.was(places[i]).state();
            // L'air d'abord, du haut vers le bas ; puis les blocs, du bas vers le haut.
            int height = BlockPos.m_122008_(places[i]) + 2048;
            long key = state.m_60795_()
                    ? 0xFFFL - height
                    : 0x2000L | ((long) height << 1)
                    | (state.m_60804_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_) ? 0 : 1);
            // The sort key goes in the upper 32 bits and the index in the lower 32 bits. Sorting
            // orders by key, ties stay in index order, and the (int) cast below recovers the
            // index.
            keyed[i] = (key << 32) | i;
        }
        Arrays.sort(keyed);
        long[] order = new long[places.length];
        for (int i = 0; i < keyed.length; i++) order[i] = places[(int) keyed[i]];
        wounds.order = order;
        wounds.next = 0;
        wounds.mendedInRound = 0;
    }

    /** Un bloc tient-il ici, compte tenu du support d'en dessous ? */
    public static boolean stands(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_()
                || state.m_60734_() instanceof DirtPathBlock
                || state.m_60734_() instanceof FarmBlock) return true;
        // Un bloc qui tombe ne tient pas au-dessus du vide.
        if (state.m_60734_() instanceof FallingBlock
                && FallingBlock.m_53241_(level.m_8055_(pos.m_7495_()))) return false;
        return state.m_60710_(level, pos);
    }

    /** La place peut-elle être libérée ? Les créatures qui gênent sont poussées au-dessus du bloc. */
    private static boolean makesWay(ServerLevel level, BlockPos pos, BlockState state) {
        VoxelShape shape = state.m_60742_(level, pos, CollisionContext.m_82749_());
        if (shape.m_83281_()) return true;
        AABB box = shape.m_83215_().m_82338_(pos);
        List<Entity> inTheWay = level.m_6249_(null, box,
                candidate -> !candidate.m_213877_() && candidate.f_19850_ && !candidate.m_5833_());
        // Seules les créatures non joueurs qui tiennent au-dessus peuvent être déplacées.
        for (Entity entity : inTheWay) {
            // Every entity is checked before any is moved. One player, non-living entity, or
            // blocked creature cancels the whole move.
            if (entity instanceof Player || !(entity instanceof LivingEntity)
                    || !level.m_45756_(entity, entity.m_20191_().m_82386_(0, box.f_82292_ - entity.m_20186_(), 0))) {
                return false;
            }
        }
        // Each creature is teleported to the top of the block's box, keeping its X and Z.
        for (Entity entity : inTheWay) entity.m_6021_(entity.m_20185_(), box.f_82292_, entity.m_20189_());
        return true;
    }

    /** Un bloc voisin à remettre dépend-il encore de celui-ci ? */
    private static boolean awaited(ServerLevel level, VillageDamage.Wounds wounds, BlockPos pos) {
        // This is a breadth-first search over recorded, non-guest neighbours. It says "wait" if a
        // neighbour lies in an unloaded chunk, if a neighbour already stands, or if more than
        // HOPES (256) positions have been seen.
        LongOpenHashSet seen = new LongOpenHashSet();
        ArrayDeque<BlockPos> from = new ArrayDeque<>();
        seen.add(pos.m_121878_());
        from.add(pos);
        while (!from.isEmpty()) {
            BlockPos here = from.poll();
            for (Direction side : Direction.values()) {
                BlockPos beside = here.m_121945_(side);
                VillageDamage.Was was = wounds.was(beside.m_121878_());
                if (was == null || wounds.guest(beside.m_121878_()) || !seen.add(beside.m_121878_())) continue;
                if (!level.m_46749_(beside) || stands(level, beside, was.state()) || seen.size() > HOPES) {
                    return true; // inconnu, ou encore quelque chose à faire en chaîne : on attend
                }
                from.add(beside);
            }
        }
        return false;
    }

    /** Outil au toucher de soie, créé une seule fois. */
    private static ItemStack carefulHand() {
        if (careful == null) {
            careful = new ItemStack(Items.f_42395_);
            careful.m_41663_(Enchantments.f_44985_, 1);
        }
        return careful;
    }

    /** Remettre le bloc, le contenu qui l'accompagnait et les voisins qui lui sont liés. */
    private static void put(ServerLevel level, VillageDamage damage, VillageDamage.Wounds wounds,
                            BlockPos pos, BlockState now, VillageDamage.Was was) {
        long at = pos.m_121878_();
        // While the counter is positive, changing() ignores these writes, so repairs are never
        // recorded as new damage. The finally block restores the counter even if a write throws.
        mending++;
        try {
            // Only a block the player placed over the old state is dropped. The drops are computed
            // with a shared silk-touch tool.
            if (wounds.placed(at) && !now.m_60795_()) {
                // Ce qu'un joueur a posé à la place tombe en objets.
                for (ItemStack stack : Block.m_49874_(now, level, pos, level.m_7702_(pos), null, carefulHand())) {
                    Block.m_49840_(level, pos, stack);
                }
            }
            // 18 = 2 + 16: clients are notified, but neighbour shapes are not updated. The
            // original neighbour shapes are put back explicitly below instead.
            level.m_7731_(pos, was.state(), FLAGS);
            // Planifier un tick pour les feuilles remises.
            if (was.state().m_60734_() instanceof LeavesBlock) {
                level.m_186460_(pos, was.state().m_60734_(), 1);
            }
            // Le contenu du bloc revient avec lui.
            if (was.carried() != null) {
                BlockEntity entity = level.m_7702_(pos);
                if (entity != null) {
                    entity.m_142466_(was.carried());
                    entity.m_6596_();
                    // The block is resent with flag 2 so that clients see the restored content.
                    level.m_7260_(pos, was.state(), was.state(), 2);
                }
            }
            // Les voisins dont l'état dépendait de ce bloc retrouvent leur forme d'origine.
            for (Direction side : Direction.values()) {
                BlockPos beside = pos.m_121945_(side);
                BlockState joins = wounds.takeJoins(beside.m_121878_());
                if (joins == null) continue;
                BlockState neighbour = level.m_8055_(beside);
                // Seulement si le voisin est toujours du même bloc.
                if (neighbour != joins && neighbour.m_60734_() == joins.m_60734_()) {
                    level.m_7731_(beside, joins, FLAGS);
                }
            }
        } finally {
            mending--;
        }
        // This is reached only if every write above succeeded. A failed repair stays recorded.
        wounds.forget(at);
        wounds.mended(at, level.m_46467_());
        damage.touched();
    }

    // ------------------------------------------------------------------ règles

    /** Ce que la configuration fait des dégâts en village. */
    public enum Rule { NOTHING, MEND, FORBID }

    /** {@code true} au-delà du nombre de casses tolérées par jour. */
    public static boolean crime(int brokenToday) { return brokenToday > WARNINGS; }

    /** {@code true} si la règle laisse modifier le village. */
    public static boolean lets(Rule rule) { return rule != Rule.FORBID; }

    /** {@code true} si casser ce bloc du village se refuse. */
    public static boolean refusesBreaking(Rule rule, boolean villages) {
        return rule == Rule.FORBID && villages;
    }

    public static int brokenToday(ServerPlayer player, long village) {
        long[] today = BROKEN.get(new Offence(player.m_20148_(), village));
        // The day is the clock time divided by 24000, rounded down. For example, 50000 gives day
        // 2. A count from an earlier day reads as 0.
        return today != null && today[0] == Math.floorDiv(CruiseClock.time(player.m_284548_()), CruiseClock.DAY)
                ? (int) today[1] : 0;
    }

    // ------------------------------------------------------------------ brisis, ouvertures, constructions

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void breaking(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player) || player.m_5833_()) return;
        BlockPos pos = event.getPos();
        KnownVillages.Village village = ground(level, pos);
        Rule rule = rule();
        if (village == null || village.dead() || rule == Rule.NOTHING) return;
        // A creative break is remembered so that changing() treats changes near it, on this tick,
        // as settled.
        if (player.m_7500_()) {
            // Ce qu'un créatif casse n'est pas à remettre.
            builtIn = level;
            builtAt = pos.m_121878_();
            builtWhen = level.m_46467_();
            return;
        }
        // Under FORBID, only blocks judged part of the village are protected. Blocks a player
        // added can still be broken.
        if (refusesBreaking(rule, yieldsNothing(level, pos, event.getState()))) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("inocruise.village.damage.forbidden"), true);
        }
    }

    /**
     * This runs after the HIGH-priority handler. Forge does not deliver cancelled events to it, so
     * only breaks that really happen are counted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void broke(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player)
                || player.m_5833_() || player.m_7500_()) return;
        BlockPos pos = event.getPos();
        KnownVillages.Village village = ground(level, pos);
        if (village == null || village.dead() || rule() == Rule.NOTHING) return;
        VillageDamage damage = VillageDamage.of(level);
        damage.harmed(village.id(), level.m_46467_());
        // Un bloc du village cassé ne rapporte pas d'expérience.
        if (damage.ofTheVillage(village.id(), pos, event.getState(), level.m_46467_())) {
            // Experience is removed only for village blocks. Other drops are left to the event.
            event.setExpToDrop(0);
            // Un bloc remplaçable ne compte pas comme une casse.
            if (!event.getState().m_247087_()) brokeTheVillages(player, village, pos);
        }
    }

    /**
     * Les seaux sont refusés là où la règle interdit les dégâts ; sinon le clic est retenu
     * pour {@link #changing}.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void used(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player) || player.m_5833_()) return;
        BlockPos pos = event.getPos();
        // With no face, the adjacent position is the clicked block itself.
        BlockPos beside = event.getFace() == null ? pos : pos.m_121945_(event.getFace());
        KnownVillages.Village village = ground(level, pos);
        // A click from outside the village against a village block still counts.
        if (village == null) village = ground(level, beside);
        Rule rule = rule();
        if (village == null || village.dead() || rule == Rule.NOTHING) return;
        // Un créatif n'est jamais refusé.
        if (!lets(rule) && !player.m_7500_()
                && event.getItemStack().m_41720_() instanceof BucketItem bucket
                && bucket.getFluid() != Fluids.f_76191_) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_5661_(Component.m_237115_("inocruise.village.damage.forbidden"), true);
            return;
        }
        // Retenir le clic : les changements de ce tick à cet endroit lui sont attribués.
        handIn = level;
        handAt = pos.m_121878_();
        handBeside = beside.m_121878_();
        handWhen = level.m_46467_();
        handBy = player;
    }

    private static void brokeTheVillages(ServerPlayer player, KnownVillages.Village village, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        long[] today = BROKEN.computeIfAbsent(new Offence(player.m_20148_(), village.id()), offence -> new long[]{day, 0});
        // The first break of a new day resets the count.
        if (today[0] != day) { today[0] = day; today[1] = 0; }
        today[1]++;
        // With WARNINGS = 2, the first two breaks in a day warn the player and the third is a
        // crime.
        if (crime((int) today[1])) {
            VillageCrimes.broke(player, pos, village.id());
        } else {
            player.m_213846_(Component.m_237110_("inocruise.village.damage.warning",
                            VillageNames.name(level, village.id()), today[1], WARNINGS)
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /** Poser en village : refusé si la règle l'interdit, sinon noté et signalé une fois par jour. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Une pose multiple touche plusieurs blocs.
        List<BlockSnapshot> changes = event instanceof BlockEvent.EntityMultiPlaceEvent many
                ? many.getReplacedBlockSnapshots() : List.of(event.getBlockSnapshot());
        // Le premier village touché.
        KnownVillages.Village village = null;
        // Only the first village hit by a multi-place is used. Other villages it touches are not
        // recorded.
        for (BlockSnapshot change : changes) {
            village = ground(level, change.getPos());
            if (village != null) break;
        }
        Rule rule = rule();
        if (village == null || village.dead() || rule == Rule.NOTHING) return;
        VillageDamage damage = VillageDamage.of(level);

        // Le créatif bâtit pour de vrai : ce qu'il pose n'est pas à rembourser.
        if (player.m_7500_()) {
            for (BlockSnapshot change : changes) damage.settled(village.id(), change.getPos());
            return;
        }
        if (!lets(rule)) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("inocruise.village.damage.forbidden"), true);
            return;
        }

        damage.harmed(village.id(), level.m_46467_());
        boolean built = false;
        for (BlockSnapshot change : changes) {
            BlockState replaced = change.getReplacedBlock();
            // Only blocks placed into air, replaceable blocks or liquids are recorded as placed by
            // a player. Placements over solid blocks are skipped.
            if (!replaced.m_60795_() && !replaced.m_247087_() && !(replaced.m_60734_() instanceof LiquidBlock))
                continue;
            damage.placedBy(village.id(), change.getPos());
            built = true;
        }
        // Rien de posé sur un emplacement libre : pas de message.
        if (!built) return;
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        // put() returns the previous day, so the message is shown at most once per player, village
        // and day.
        Long told = TOLD.put(new Offence(player.m_20148_(), village.id()), day);
        if (told == null || told != day) {
            player.m_213846_(Component.m_237110_("inocruise.village.damage.placed",
                            VillageNames.name(level, village.id()))
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /** Les explosions épargnent le village si la règle l'interdit, sinon elles l'endommagent. */
    @SubscribeEvent
    public static void exploded(ExplosionEvent.Detonate event) {
        Rule rule = rule();
        if (!(event.getLevel() instanceof ServerLevel level) || rule == Rule.NOTHING) return;
        KnownVillages known = KnownVillages.peek(level);
        if (known == null) return;
        LongOpenHashSet harmed = null;
        Iterator<BlockPos> blocks = event.getAffectedBlocks().iterator();
        while (blocks.hasNext()) {
            KnownVillages.Village village = known.at(blocks.next());
            if (village == null || village.dead()) continue;
            if (!lets(rule)) {
                // Removing a position from the affected list keeps the explosion from destroying
                // it.
                blocks.remove(); // le bloc est épargné
                continue;
            }
            if (harmed == null) harmed = new LongOpenHashSet();
            // Each village is marked harmed once, however many of its blocks are hit.
            harmed.add(village.id());
        }
        if (harmed == null) return;
        VillageDamage damage = VillageDamage.of(level);
        for (long id : harmed) damage.harmed(id, level.m_46467_());
    }

    /** Un combat impliquant un joueur compte comme une attaque du village où il a lieu. */
    @SubscribeEvent
    public static void fought(LivingHurtEvent event) {
        Entity by = event.getSource().m_7639_();
        // Self-inflicted damage and fights with no player on either side are ignored.
        if (by == null || by == event.getEntity()
                || !(event.getEntity() instanceof Player || by instanceof Player)) return;
        harmedAt(event.getEntity());
    }

    /** Une capacité utilisée par un joueur compte de même. */
    @SubscribeEvent
    public static void usedAbility(AbilityUseEvent.Post event) {
        if (event.getEntity() instanceof Player) harmedAt(event.getEntity());
    }

    private static void harmedAt(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || rule() == Rule.NOTHING) return;
        VillageDamage damage = VillageDamage.peek(level);
        KnownVillages.Village village = damage == null ? null : KnownVillages.at(level, entity.m_20183_());
        if (village == null || village.dead()) return;
        // Seulement un village qui a encore des dégâts à réparer.
        VillageDamage.Wounds wounds = damage.wounds(village.id());
        // Only villages with repairs still pending are marked harmed.
        if (wounds == null || wounds.isEmpty()) return;
        damage.harmed(village.id(), level.m_46467_());
    }
}
