/*
 * Ship crew mob that rolls its stats once, belongs to a merchant ship event and stays near its
 * ship. boardShip stores the event id, the house and the ship's middle, and ties the crew to that
 * point. enlist sets the faction, doriki, a health base, haki and a cutlass from the overridable
 * min and max methods. It runs at spawn finalisation, and on server ticks until it succeeds. Each
 * server tick also removes the crew once its event has ended. The enlisted flag, event id, house
 * key and ship position are saved and restored.
 */
package com.garrezo.inocruise.economy.ship;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.inocruise.economy.ShipMerchantEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.abilities.brawler.TackleAbility;
import xyz.pixelatedw.mineminenomi.abilities.haki.BusoshokuHakiHardeningAbility;
import xyz.pixelatedw.mineminenomi.abilities.haki.KenbunshokuHakiFutureSightAbility;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.ImprovedMeleeAttackGoal;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities.DashAbilityWrapperGoal;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities.HakiAbilityWrapperGoal;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

public class DeckhandEntity extends OPEntity {

	public static final int MIN_DORIKI = 3700;
	public static final int MAX_DORIKI = 4900;

	public static final float MIN_BUSOSHOKU = 35, MAX_BUSOSHOKU = 44;
	public static final float MIN_KENBUNSHOKU = 26, MAX_KENBUNSHOKU = 34;

	/** How far from the ship the crew may go. */
	public static final int TETHER = 24;

	public static final ResourceLocation CUTLASS = new ResourceLocation("mineminenomi", "cutlass");

	/** The ship house this crew belongs to, synced to the client. */
	private static final EntityDataAccessor<Integer> HOUSE =
			SynchedEntityData.m_135353_(DeckhandEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Zero means no ship event: isThief then targets nobody, and the distance despawn check falls
	 * back to the parent.
	 */
	private int eventId;
	/** The ship's middle the crew stays near, saved with the entity. */
	@Nullable
	private BlockPos ship;

	/**
	 * Becomes true only when enlist finds stats, and it is saved, so a reloaded crew is not
	 * enlisted again on its first tick.
	 */
	private boolean enlisted;

	public DeckhandEntity(EntityType<? extends DeckhandEntity> type, Level level) {
		super(type, level);
		//	The held weapon never drops.
		this.m_21409_(EquipmentSlot.MAINHAND, 0f);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return OPEntity.createAttributes()
				.m_22268_(Attributes.f_22276_, 20)
				.m_22268_(Attributes.f_22281_, 4)
				.m_22268_(Attributes.f_22284_, 8)
				.m_22268_(Attributes.f_22278_, 0.3)
				.m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22277_, 32);
	}

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(0, new HakiAbilityWrapperGoal(this, BusoshokuHakiHardeningAbility.INSTANCE.get()));
		this.f_21345_.m_25352_(0, new HakiAbilityWrapperGoal(this, KenbunshokuHakiFutureSightAbility.INSTANCE.get()));
		this.f_21345_.m_25352_(1, new ImprovedMeleeAttackGoal(this, 1.2D, true));
		this.f_21345_.m_25352_(2, new DashAbilityWrapperGoal(this, TackleAbility.INSTANCE.get()));

		// Placed between the priority 2 and 4 goals so that subclasses can add their own, as the
		// boatswain does at 0 and 2.
		this.registerRankGoals();

		this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.5D));
		this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

		// The two classes passed are ones whose hits this goal does not answer, so crew and
		// merchants do not turn on each other.
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, DeckhandEntity.class, ShipMerchantEntity.class)
				.m_26044_());
		// The isThief predicate limits player targets to those that the crew's ship event flags.
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(
				this, Player.class, 10, false, false, this::isThief));
	}

	protected void registerRankGoals() {
	}

	protected int minDoriki() {
		return MIN_DORIKI;
	}

	protected int maxDoriki() {
		return MAX_DORIKI;
	}

	protected float minBusoshoku() {
		return MIN_BUSOSHOKU;
	}

	protected float maxBusoshoku() {
		return MAX_BUSOSHOKU;
	}

	protected float minKenbunshoku() {
		return MIN_KENBUNSHOKU;
	}

	protected float maxKenbunshoku() {
		return MAX_KENBUNSHOKU;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Starts as SUNWARD until boardShip or a saved House key sets it.
		this.f_19804_.m_135372_(HOUSE, ShipHouse.SUNWARD.ordinal());
	}

	public ShipHouse house() {
		ShipHouse[] houses = ShipHouse.values();
		// floorMod keeps any synced value in range: with n houses, -1 maps to index n-1 and n+1 to
		// index 1, so the lookup cannot index out of bounds.
		return houses[Math.floorMod(this.f_19804_.m_135370_(HOUSE), houses.length)];
	}

	public void boardShip(int id, BlockPos middle, ShipHouse house) {
		this.f_19804_.m_135381_(HOUSE, house.ordinal());
		this.eventId = id;
		// This stored position is the centre of the tether and the value saved under Ship.
		this.ship = middle.m_7949_();
		//	Keeps the crew within TETHER blocks of the ship.
		this.m_21446_(this.ship, TETHER);
	}

	public int eventId() {
		return eventId;
	}

	/** Targets players the ship's event counts as thieves. */
	public boolean isThief(LivingEntity target) {
		// Asks MerchantShipEvent only when a server is present and the crew has an event id.
		return target instanceof Player player && m_20194_() != null && eventId != 0
				&& MerchantShipEvent.isThief(m_20194_(), eventId, player.m_20148_());
	}

	@Override
	public boolean m_7307_(Entity other) {
		return other instanceof DeckhandEntity || other instanceof ShipMerchantEntity || super.m_7307_(other);
	}

	@Override
	public boolean m_6779_(LivingEntity target) {
		return !(target instanceof DeckhandEntity) && !(target instanceof ShipMerchantEntity)
				&& super.m_6779_(target);
	}

	@Override
	public boolean m_6785_(double distance) {
		//	Crew tied to a ship event does not despawn by distance; the event's
		//	end removes it.
		return this.eventId == 0 && super.m_6785_(distance);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Enlisting and event checks run on the server only.
		if (m_9236_().m_5776_())
			return;

		// enlist returns early and leaves enlisted false while stats are missing, so each tick
		// retries it until they exist.
		if (!this.enlisted)
			this.enlist();

		//	The crew leaves once its ship event has ended.
		if (AkumaWorldEvents.hasEnded(this, this.eventId))
			this.m_146870_();
	}

	@Override
	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor accessor, DifficultyInstance difficulty,
										  MobSpawnType reason, @Nullable SpawnGroupData groupData,
										  @Nullable CompoundTag creatureTag) {
		SpawnGroupData data = super.m_6518_(accessor, difficulty, reason, groupData, creatureTag);
		// When this succeeds, enlisted is already true and the tick skips its own call.
		this.enlist();
		return data;
	}

	private void enlist() {
		// Without stats nothing is rolled and enlisted stays false.
		if (this.getEntityStats() == null)
			return;

		this.enlisted = true;
		this.getEntityStats().setFaction(ModFactions.CIVILIAN.get());

		// The +1 makes the roll include maxDoriki: for a deckhand the bound is 4900 - 3700 + 1 =
		// 1201, giving 3700 to 4900.
		double doriki = this.minDoriki() + this.f_19796_.m_188503_(this.maxDoriki() - this.minDoriki() + 1);
		this.getEntityStats().setDoriki(doriki);

		// The base becomes doriki / 40, but at least 20: 3700 doriki gives 92.5 and 4900 gives
		// 122.5, so the floor only applies below 800 doriki.
		this.m_21051_(Attributes.f_22276_).m_22100_(Math.max(20, doriki / 40));
		this.m_21153_(this.m_21233_());

		HakiCapability.get(this).ifPresent(haki -> {
			// Each haki value is min plus a random factor times the span; for a deckhand,
			// busoshoku lands from 35 toward 44.
			haki.setBusoshokuHakiExp(this.minBusoshoku()
					+ this.f_19796_.m_188501_() * (this.maxBusoshoku() - this.minBusoshoku()));
			haki.setKenbunshokuHakiExp(this.minKenbunshoku()
					+ this.f_19796_.m_188501_() * (this.maxKenbunshoku() - this.minKenbunshoku()));
		});

		Item cutlass = ForgeRegistries.ITEMS.getValue(CUTLASS);
		// The cutlass is set only when the registry has the item and m_21205_ is empty, so a held
		// item is not replaced and a missing item changes nothing.
		if (cutlass != null && this.m_21205_().m_41619_())
			this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(cutlass));
	}

	@Override
	public void m_7380_(CompoundTag data) {
		super.m_7380_(data);
		data.m_128379_("CruiseEnlisted", this.enlisted);
		data.m_128405_("ShipEvent", this.eventId);
		//	Saved by key, not ordinal.
		data.m_128359_("House", this.house().key());
		// A crew with no ship writes no Ship key, so on reading, ship stays null and no tether is
		// set.
		if (this.ship != null)
			data.m_128365_("Ship", NbtUtils.m_129224_(this.ship));
	}

	@Override
	public void m_7378_(CompoundTag data) {
		super.m_7378_(data);

		this.enlisted = data.m_128471_("CruiseEnlisted");
		this.eventId = data.m_128451_("ShipEvent");
		// The saved key goes through ShipHouse.of, and only the synced value holds the ordinal.
		this.f_19804_.m_135381_(HOUSE, ShipHouse.of(data.m_128461_("House")).ordinal());

		if (data.m_128441_("Ship")) {
			this.ship = NbtUtils.m_129239_(data.m_128469_("Ship"));
			// Reapplies the same TETHER restriction that boardShip set, so a reloaded crew stays
			// near its ship.
			this.m_21446_(this.ship, TETHER);
		}
	}
}
