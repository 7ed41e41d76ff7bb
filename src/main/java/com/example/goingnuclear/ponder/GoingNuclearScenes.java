/*
 * Builds the Ponder tutorial scenes for the reactor content. Each public method wraps the given
 * SceneBuilder in a CreateSceneBuilder, sets a title and a square base plate, and then reveals
 * fixed regions of the scene's structure one step at a time, with a text overlay after each step.
 * The private helpers turn grid coordinates into selections and pointing vectors. Two helpers also
 * write block states or block-entity NBT straight into the scene world, so fuel glow and rod
 * positions can be shown without a running reactor. The reactor helpers assume a cell spanning x
 * and z from 1 to 5, with walls from level 2 to 5, a roof at level 6 and the core column at x=3,
 * z=3.
 */
package com.example.goingnuclear.ponder;

import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.FuelChannelBlock;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Ponder scenes of Going Nuclear. */
public class GoingNuclearScenes {

	// ---- small helpers ------------------------------------------------------

	private static void note(CreateSceneBuilder scene, int ticks, Vec3 at, String text) {
		// Shows a keyframed text for the given number of ticks, then idles ten ticks longer so one
		// note is gone before the next step starts. For example, note(scene, 60, ...) holds the
		// scene for 70 ticks. The keyframe lets the viewer skip straight to this text.
		scene.overlay()
				.showText(ticks)
				.attachKeyFrame()
				.text(text)
				.pointAt(at)
				.placeNearTarget();
		scene.idle(ticks + 10);
	}

	/**
	 * Shorthand for a one-block selection. Its main use is for parts that must be shown, hidden or
	 * subtracted on their own, such as nozzles and single drives.
	 */
	private static Selection at(SceneBuildingUtil util, int x, int y, int z) {
		return util.select().position(x, y, z);
	}

	/** A point on the surface of the given face of a block, for pointing overlays. */
	private static Vec3 face(SceneBuildingUtil util, int x, int y, int z, Direction d) {
		// Pointing at a face rather than the block centre lets the overlay arrow land on the side
		// the camera can see. Examples are the east face of the side nozzles and the top face of
		// roof blocks.
		return util.vector().blockSurface(util.grid().at(x, y, z), d);
	}

	/**
	 * Looks the item up by its "create" registry id instead of going through a compile-time item
	 * constant. It is used only to show an item in a control overlay.
	 */
	private static ItemStack create(String path) {
		return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", path)));
	}

	/** Column positions of the fuel cross around the reactor centre. */
	private static final int[][] PLUS = {{3, 3}, {2, 3}, {4, 3}, {3, 2}, {3, 4}};

	/** The five columns of the fuel cross, from one level to another. */
	private static Selection plus(SceneBuildingUtil util, int y0, int y1) {
		// Starts from the centre block at level y0, then unions each column from y0 to y1. For
		// example, plus(util, 2, 4) covers the five fuel columns, three blocks each (15 blocks).
		// plus(util, 6, 6) is the five drive positions in the roof.
		Selection s = util.select().position(3, y0, 3);
		for (int[] c : PLUS) {
			s = s.add(util.select().fromTo(c[0], y0, c[1], c[0], y1, c[1]));
		}
		return s;
	}

	/** The four corner columns of the reactor cell. */
	private static Selection corners(SceneBuildingUtil util, int y0, int y1) {
		// Unions four vertical strips at the (x, z) pairs (2,2), (4,2), (2,4) and (4,4). These are
		// the diagonal gaps around the cross. For example, corners(util, 2, 3) covers eight
		// graphite blocks on levels 2 and 3.
		return util.select().fromTo(2, y0, 2, 2, y1, 2)
				.add(util.select().fromTo(4, y0, 2, 4, y1, 2))
				.add(util.select().fromTo(2, y0, 4, 2, y1, 4))
				.add(util.select().fromTo(4, y0, 4, 4, y1, 4));
	}

	private static Selection backWalls(SceneBuildingUtil util) {
		// Covers the z=5 wall for x from 1 to 5 and the x=1 wall for z from 1 to 4, both on levels
		// 2 to 5. Stopping the second wall at z=4 keeps the corner column at (1, *, 5) from being
		// counted twice.
		return util.select().fromTo(1, 2, 5, 5, 5, 5).add(util.select().fromTo(1, 2, 1, 1, 5, 4));
	}

	private static Selection frontWalls(SceneBuildingUtil util) {
		// The z=1 wall starts at x=2 because backWalls already owns the x=1 column. The x=5 wall
		// covers z from 2 to 4. The two side nozzles are subtracted because the reactor scene
		// shows them earlier on their own. Without the subtraction, this later showSection would
		// reveal them a second time.
		return util.select().fromTo(2, 2, 1, 5, 5, 1)
				.add(util.select().fromTo(5, 2, 2, 5, 5, 4))
				.substract(at(util, 5, 4, 2))
				.substract(at(util, 5, 4, 3));
	}

	/** The frame of roof blocks, without the holes for drives and nozzles. */
	private static Selection roof(SceneBuildingUtil util) {
		// Starts from the full 5x5 at level 6, then removes the five drive positions and the Fuel
		// and Relief nozzles. That leaves 25 - 7 = 18 blocks. The removed spots are revealed
		// later, one group at a time.
		return util.select().fromTo(1, 6, 1, 5, 6, 5)
				.substract(plus(util, 6, 6))
				.substract(at(util, 2, 6, 2))
				.substract(at(util, 4, 6, 4));
	}

	private static void fuel(CreateSceneBuilder scene, SceneBuildingUtil util, boolean on, int glow) {
		// Builds a single state carrying the FUELED flag and the GLOW level, then writes it into
		// every channel. The scenes only call this with on set to true and a glow of 2.
		BlockState s = ModBlocks.FUEL_CHANNEL.get().defaultBlockState()
				.setValue(FuelChannelBlock.FUELED, on)
				.setValue(FuelChannelBlock.GLOW, glow);
		// Visits the 15 channel positions: the five PLUS columns on levels 2 to 4, the same ones
		// plus(util, 2, 4) selects.
		for (int[] c : PLUS) {
			for (int y = 2; y <= 4; y++) {
				scene.world().setBlock(util.grid().at(c[0], y, c[1]), s, false);
			}
		}
	}

	private static void rods(CreateSceneBuilder scene, SceneBuildingUtil util, float target, boolean scram) {
		// Edits the NBT of every drive block entity in the five roof positions at once, so all
		// rods always share one target and one SCRAM flag. The keys written have to be the ones
		// the drive's block entity reads from its tag, or the scene shows no change.
		scene.world().modifyBlockEntityNBT(plus(util, 6, 6), ControlRodDriveBlockEntity.class, tag -> {
			// Depth is set to 4 on every call; only Target and Scram differ between calls.
			tag.putInt("Depth", 4);
			// In the scenes, 1 is used for rods held in the core, 0 for rods pulled out, and 0.5
			// for half out.
			tag.putFloat("Target", target);
			tag.putBoolean("Scram", scram);
		});
	}

	// ---- scenes -------------------------------------------------------------

	/** The reactor, block by block: a run-through of every part of the build. */
	public static void reactor(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("reactor", "Building the Reactor");
		scene.configureBasePlate(0, 0, 7);
		// The scene is scaled down to 0.9 so the seven-block-high build stays in frame.
		builder.scaleSceneView(0.9f);
		scene.showBasePlate();
		scene.idle(10);

		// The floor: a 5x5 of Reactor Casing with the drain nozzle in the middle.
		scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 1, 5), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, face(util, 3, 1, 3, Direction.UP),
				"The floor is a 5x5 of Reactor Casing; the nozzle in the middle drains waste.");

		// The back walls: edges and corners must be Reactor Casing.
		scene.world().showSection(backWalls(util), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(1, 5, 5),
				"Edges and corners must be Reactor Casing.");

		// The fuel channels: 5 cross positions, 3 high.
		scene.world().showSection(plus(util, 2, 4), Direction.DOWN);
		scene.idle(10);
		// Outlines all fifteen channels in green for 70 ticks, long enough to cover the text that
		// follows. The key "fuel" names this outline overlay.
		scene.overlay().showOutline(PonderPalette.GREEN, "fuel", plus(util, 2, 4), 70);
		note(scene, 60, util.vector().centerOf(3, 4, 3),
				"Fuel Channels stand in columns: each column is one fuel assembly.");

		// Graphite in the four corners of the cell.
		scene.world().showSection(corners(util, 2, 3), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(4, 3, 4),
				"Graphite in the corners slows the neutrons down.");

		// Nozzles in the side wall: hot out, cold in.
		scene.world().showSection(at(util, 5, 4, 2), Direction.WEST);
		scene.idle(10);
		scene.overlay().showControls(face(util, 5, 4, 2, Direction.EAST), Pointing.LEFT, 40).rightClick();
		note(scene, 60, face(util, 5, 4, 2, Direction.EAST),
				"A nozzle set to Hot Leg lets the steam out.");

		scene.world().showSection(at(util, 5, 4, 3), Direction.WEST);
		scene.idle(10);
		note(scene, 60, face(util, 5, 4, 3, Direction.EAST),
				"A nozzle set to Cold Leg takes water in.");

		// The roof, then the Fuel and Relief nozzles in it.
		scene.world().showSection(roof(util), Direction.DOWN);
		scene.idle(10);
		// The roof frame goes in first. The Fuel and Relief nozzles then drop into the two holes
		// that roof() left for them.
		scene.world().showSection(at(util, 2, 6, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, face(util, 2, 6, 2, Direction.UP),
				"On the roof: a Fuel nozzle for the enriched fuel.");

		scene.world().showSection(at(util, 4, 6, 4), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, face(util, 4, 6, 4, Direction.UP),
				"And a Relief nozzle that vents steam when the pressure is too high.");

		// The drives over the five columns.
		rods(scene, util, 1f, false);
		scene.world().showSection(plus(util, 6, 6), Direction.DOWN);
		scene.idle(15);
		scene.overlay().showOutline(PonderPalette.GREEN, "drives", plus(util, 6, 6), 70);
		note(scene, 60, face(util, 3, 6, 3, Direction.UP),
				"One Control Rod Drive above every fuel column.");

		// The front wall: the glass opens the view into the pit.
		scene.world().showSection(frontWalls(util), Direction.SOUTH);
		scene.idle(15);

		// The controller and the glass in the front wall.
		note(scene, 60, face(util, 2, 3, 1, Direction.NORTH),
				"One Reactor Controller per reactor, in a wall.");
		note(scene, 50, face(util, 3, 4, 1, Direction.NORTH),
				"Reactor Glass lets you look inside.");

		// Fuel in the channels: the blue glow of fission.
		fuel(scene, util, true, 2);
		// (2,3,1) is the block the controller note points at, so the success effect plays on the
		// controller.
		scene.effects().indicateSuccess(util.grid().at(2, 3, 1));
		scene.idle(10);
		note(scene, 70, face(util, 3, 3, 1, Direction.NORTH),
				"With fuel inside the core glows blue: the reactor is ready.");
	}

	/** The drives: rods, lamp, SCRAM, and the assembly check. */
	public static void controlRods(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("control_rods", "Control Rods");
		scene.configureBasePlate(0, 0, 7);
		builder.scaleSceneView(0.8f);
		scene.showBasePlate();

		// Rods in the core, drives on top.
		rods(scene, util, 1f, false);
		// Unlike the reactor scene, the whole cell from floor to roof is revealed in one step,
		// since only the drives matter here.
		scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 6, 5), Direction.DOWN);
		scene.idle(20);
		note(scene, 60, face(util, 3, 6, 3, Direction.UP),
				"Each drive holds a rod over its fuel column.");

		// The slider walks the rods out of the core.
		rods(scene, util, 0f, false);
		scene.idle(30);
		note(scene, 60, util.vector().centerOf(3, 8, 3),
				"Pull the slider at the Control Desk: all rods rise together.");
		note(scene, 60, util.vector().centerOf(3, 7, 3),
				"Rods out means more power, rods in means less.");
		note(scene, 60, face(util, 4, 6, 3, Direction.UP),
				"The lamp on each motor shows how far the rods are in.");

		// SCRAM: all rods in at once.
		rods(scene, util, 1f, true);
		scene.idle(20);
		scene.overlay().showOutline(PonderPalette.RED, "scram", plus(util, 6, 6), 60);
		note(scene, 60, face(util, 3, 6, 3, Direction.UP),
				"SCRAM drops every rod at once.");

		// A drive missing above a column is exactly what the assembly check
		// looks for.
		scene.world().hideSection(at(util, 3, 6, 2), Direction.UP);
		scene.idle(15);
		scene.overlay().showOutline(PonderPalette.RED, "missing",
				util.select().fromTo(3, 2, 2, 3, 6, 2), 70);
		note(scene, 60, face(util, 3, 6, 2, Direction.UP),
				"A column without a drive: the reactor will not start.");
		// The drive is shown again so the scene ends with a complete reactor.
		scene.world().showSection(at(util, 3, 6, 2), Direction.DOWN);
		scene.idle(10);
	}

	/** The five nozzle modes. */
	public static void reactorNozzle(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("reactor_nozzle", "The Reactor Nozzle");
		scene.configureBasePlate(0, 0, 7);
		scene.showBasePlate();
		scene.idle(5);

		// Reveals three levels of a strip at z=2 first, as the backdrop for the right-click hint
		// on the block at (1,2,2).
		scene.world().showSection(util.select().fromTo(1, 1, 2, 5, 3, 2), Direction.DOWN);
		scene.idle(10);
		scene.overlay().showControls(face(util, 1, 2, 2, Direction.NORTH), Pointing.DOWN, 50).rightClick();
		note(scene, 60, face(util, 1, 2, 2, Direction.NORTH),
				"Right-click a nozzle to change its mode.");

		// Shows a row of five nozzles at z=1, one per mode. The notes below walk along it from x=1
		// to x=5 in the order Hot Leg, Cold Leg, Fuel, Waste, Relief.
		scene.world().showSection(util.select().fromTo(1, 2, 1, 5, 2, 1), Direction.SOUTH);
		scene.idle(10);
		note(scene, 50, face(util, 1, 2, 1, Direction.UP), "Hot Leg: steam out.");
		note(scene, 50, face(util, 2, 2, 1, Direction.UP), "Cold Leg: water in.");
		note(scene, 50, face(util, 3, 2, 1, Direction.UP), "Fuel: enriched fuel in.");
		note(scene, 50, face(util, 4, 2, 1, Direction.UP), "Waste: spent fuel out.");
		note(scene, 50, face(util, 5, 2, 1, Direction.UP),
				"Relief: vents steam when the pressure is too high.");
	}

	/** Reactor, pumps, lead pipes and the turbine: steam in, rotation out. */
	public static void steamLoop(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("steam_loop", "From Steam to Rotation");
		// This scene needs a 14-wide plate for the reactor, tank, pipes and turbine side by side.
		// It is scaled to 0.65 to fit.
		scene.configureBasePlate(0, 0, 14);
		builder.scaleSceneView(0.65f);
		scene.showBasePlate();
		scene.idle(5);

		// The reactor, with the rods half out.
		rods(scene, util, 0.5f, false);
		scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 6, 5), Direction.DOWN);
		scene.idle(15);

		// Out of the hot leg: steam.
		note(scene, 60, face(util, 5, 4, 2, Direction.EAST),
				"The reactor boils its own water: steam leaves the Hot Leg.");

		// The tank right beside it, taking the steam in directly.
		scene.world().showSection(util.select().fromTo(6, 1, 2, 6, 4, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, face(util, 6, 4, 2, Direction.UP),
				"The Lead Tank next to it stores the steam.");

		// A pump pushes it through lead pipes to the turbine.
		scene.world().showSection(util.select().fromTo(7, 4, 2, 11, 4, 2), Direction.DOWN);
		scene.idle(10);
		// The output line runs along level 4 from the tank to x=11, under the turbine section
		// shown next.
		scene.overlay().showBigLine(PonderPalette.OUTPUT,
				util.vector().centerOf(6, 4, 2), util.vector().centerOf(11, 4, 2), 70);
		note(scene, 60, util.vector().centerOf(7, 4, 2),
				"A pump pushes it through Lead Pipes to the turbine.");

		// The turbine and its shaft start turning.
		scene.world().showSection(util.select().fromTo(10, 5, 0, 12, 7, 4), Direction.DOWN);
		scene.idle(10);
		// Spins every shaft block at x=11, level 6, z from 0 to 4 at 64 RPM, matching the
		// turbine's shaft row in the block above.
		scene.world().setKineticSpeed(util.select().fromTo(11, 6, 0, 11, 6, 4), 64f);
		note(scene, 60, util.vector().centerOf(11, 6, 2), "The turbine turns steam into rotation.");

		// Back to the reactor's cold leg.
		scene.world().showSection(
				util.select().fromTo(6, 5, 3, 11, 8, 3)
						.add(at(util, 11, 8, 2))
						.add(at(util, 6, 4, 3)),
				Direction.DOWN);
		scene.idle(10);
		// The two input lines trace the return: across the top at level 8 from x=11 back to x=6,
		// then down at x=6 to level 4.
		scene.overlay().showBigLine(PonderPalette.INPUT,
				util.vector().centerOf(11, 8, 3), util.vector().centerOf(6, 8, 3), 70);
		scene.overlay().showBigLine(PonderPalette.INPUT,
				util.vector().centerOf(6, 8, 3), util.vector().centerOf(6, 4, 3), 70);
		note(scene, 60, util.vector().centerOf(8, 8, 3),
				"Water comes out on top; a second pump brings it back to the Cold Leg.");
		note(scene, 60, face(util, 6, 4, 2, Direction.UP),
				"If the steam has nowhere to go, the reactor heats up and scrams.");
	}

	/** The Lead Tank: joining, ports, condensation and heating. */
	public static void leadTank(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("lead_tank", "The Lead Tank");
		scene.configureBasePlate(0, 0, 5);
		scene.showBasePlate();
		scene.idle(5);

		scene.world().showSection(at(util, 2, 2, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(2, 2, 2),
				"The Lead Tank stores steam; it joins with other Lead Tanks.");

		scene.world().showSection(
				util.select().fromTo(3, 2, 2, 4, 2, 2).add(at(util, 2, 3, 2)), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, face(util, 2, 3, 2, Direction.UP),
				"Steam goes in and out through the sides and the top.");

		// Briefly shows the bottom outlet pipe under the tank, then hides it. This clears (2,1,2)
		// for the burner.
		scene.world().showSection(util.select().fromTo(2, 1, 1, 2, 1, 2), Direction.UP);
		scene.idle(10);
		note(scene, 60, face(util, 2, 1, 1, Direction.NORTH),
				"Left alone, steam slowly turns into water, which leaves at the bottom.");
		scene.world().hideSection(util.select().fromTo(2, 1, 1, 2, 1, 2), Direction.DOWN);
		scene.idle(15);

		// The burner is placed while its spot is hidden, then revealed, so it drops in rather than
		// swapping in view. It uses Create's block by registry id and its default state.
		scene.world().setBlock(util.grid().at(2, 1, 2),
				BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "blaze_burner"))
						.defaultBlockState(), false);
		scene.world().showSection(at(util, 2, 1, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(2, 1, 2),
				"A lit Blaze Burner below keeps the steam hot.");
	}

	/** The turbine: its space, its ports, and turbines on one shaft. */
	public static void steamTurbine(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("steam_turbine", "The Steam Turbine");
		scene.configureBasePlate(0, 0, 7);
		scene.showBasePlate();
		scene.idle(5);

		// The 3x3 face at z=2 around (3,3,2) is the space the turbine needs, shown as one section.
		scene.world().showSection(util.select().fromTo(2, 2, 2, 4, 4, 2), Direction.DOWN);
		scene.idle(15);
		note(scene, 60, util.vector().centerOf(3, 3, 2),
				"The turbine looks 3x3 but sits in one block; it needs the space around it.");

		scene.world().showSection(at(util, 3, 1, 2), Direction.UP);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(3, 1, 2),
				"Pipe steam into the bottom or the sides of the casing.");

		scene.world().showSection(at(util, 3, 5, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, face(util, 3, 4, 2, Direction.UP), "Water leaves at the top.");

		// The shaft on both sides of the turbine, turning with it.
		scene.world().showSection(util.select().fromTo(3, 3, 0, 3, 3, 1)
				.add(util.select().fromTo(3, 3, 3, 3, 3, 4)), Direction.DOWN);
		scene.idle(10);
		// The speed covers the whole run from z=0 to z=4, including the turbine's own block at
		// z=2, so turbine and both shaft halves turn together.
		scene.world().setKineticSpeed(util.select().fromTo(3, 3, 0, 3, 3, 4), 64f);
		note(scene, 60, util.vector().centerOf(3, 3, 4),
				"Line turbines up on one shaft: more steam, more power.");
	}

	/** The Control Room: desks, the Redstone Link frequency, the physics panel. */
	public static void controlDesk(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("control_desk", "The Control Room");
		scene.configureBasePlate(0, 0, 7);
		scene.showBasePlate();
		scene.idle(5);

		// Shows the back row at z=4 first. It slides in from the north and holds the controller at
		// (3,2,4) that the last note points at.
		scene.world().showSection(util.select().fromTo(0, 1, 4, 6, 3, 4), Direction.NORTH);
		scene.idle(10);
		scene.world().showSection(at(util, 2, 1, 2), Direction.DOWN);
		scene.idle(10);
		scene.overlay().showControls(face(util, 2, 1, 2, Direction.UP), Pointing.DOWN, 50).rightClick();
		note(scene, 60, util.vector().centerOf(2, 1, 2),
				"The Control Desk runs the nearest reactor: rods, SCRAM and pumps.");

		// The same right-click control shows the Redstone Link item, to mark the desk's two
		// frequency slots.
		scene.overlay().showControls(face(util, 2, 1, 2, Direction.UP), Pointing.DOWN, 50).withItem(create("redstone_link"));
		note(scene, 60, util.vector().centerOf(2, 1, 2),
				"Its two slots set a Redstone Link frequency for a remote SCRAM.");

		scene.world().showSection(at(util, 4, 1, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(4, 1, 2),
				"The Physics Desk shows the reactor physics on a blackboard.");

		// An assembled Controller in SCRAM: its lamp blinks.
		scene.world().modifyBlockEntityNBT(at(util, 3, 2, 4), ReactorControllerBlockEntity.class, tag -> {
			tag.putBoolean("Assembled", true);
			tag.putBoolean("Scram", true);
		});
		scene.idle(10);
		note(scene, 70, face(util, 3, 2, 4, Direction.NORTH),
				"The Controller's lamp blinks on SCRAM and when the core overheats.");
	}

	/** Containment, the spent fuel pool, the dry cask, and the accident. */
	public static void reactorSafety(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("reactor_safety", "Containment and Accidents");
		scene.configureBasePlate(0, 0, 14);
		builder.scaleSceneView(0.7f);
		scene.showBasePlate();
		scene.idle(5);

		// Without cooling: the core heats up and makes hydrogen.
		scene.world().showSection(util.select().fromTo(4, 1, 3, 8, 6, 7), Direction.DOWN);
		scene.idle(20);
		note(scene, 60, util.vector().centerOf(6, 3, 5),
				"Without cooling the core overheats and makes hydrogen.");

		// A closed dome keeps it inside.
		scene.world().showSection(
				util.select().fromTo(2, 1, 1, 10, 7, 9)
						.substract(util.select().fromTo(3, 1, 2, 9, 6, 8)),
				Direction.DOWN);
		scene.idle(20);
		note(scene, 60, util.vector().centerOf(2, 3, 5),
				"A closed dome of concrete or lead keeps steam and hydrogen inside.");
		note(scene, 60, util.vector().centerOf(6, 7, 5),
				"Without one, an explosion spreads contamination and fallout.");

		// The pool at (11,1,5) and the cask at (12,1,5) sit just outside the dome's east wall at
		// x=10.
		scene.world().showSection(at(util, 11, 1, 5), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(11, 1, 5),
				"Spent fuel cools down in a Spent Fuel Pool.");

		scene.world().showSection(at(util, 12, 1, 5), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(12, 1, 5),
				"Later a Dry Cask stores it for good.");
	}

	/** The chemical line: crushing, spout, press, deployer, mixer. */
	public static void uraniumProcessing(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("uranium_processing", "From Ore to Solution");
		scene.configureBasePlate(0, 0, 11);
		scene.showBasePlate();
		scene.idle(5);

		// This note comes before the belt is shown, so its text points at (1,1,2) while only the
		// base plate is in view.
		note(scene, 60, util.vector().centerOf(1, 1, 2),
				"Crush uranium ore into Crushed Uranium Ore; wear a Hazmat hood.");
		scene.world().showSection(util.select().fromTo(1, 1, 2, 5, 1, 2), Direction.DOWN);
		scene.idle(10);

		// A sequenced assembly: spout wets it with nitric acid, press presses,
		// deployer adds bone meal.
		scene.world().showSection(at(util, 5, 3, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(5, 3, 2),
				"A sequenced assembly: a Spout wets it with nitric acid,");
		scene.world().showSection(at(util, 1, 3, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 50, util.vector().centerOf(1, 3, 2), "a Press presses it,");
		scene.world().showSection(at(util, 3, 3, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(3, 3, 2),
				"a Deployer adds bone meal: the result is Yellowcake.");

		// Uranyl nitrate is made in a heated Mixer.
		scene.world().showSection(util.select().fromTo(8, 1, 2, 8, 4, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(8, 3, 2),
				"A heated Mixer dissolves it in nitric acid: uranyl nitrate.");
		note(scene, 60, util.vector().centerOf(8, 2, 2),
				"Spills are radioactive; wash them away with water.");
	}

	/** The centrifuge machine and its RPM rule. */
	public static void enrichment(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("enrichment", "Enriching Uranium");
		scene.configureBasePlate(0, 0, 7);
		scene.showBasePlate();
		scene.idle(5);

		// A fromTo with equal corners selects just the bottom centrifuge at (2,1,2).
		scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 1, 2), Direction.DOWN);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(2, 1, 2),
				"A Gas Centrifuge raises the share of U-235 a little.");

		// Stacked into a cascade, turning at 128 RPM.
		scene.world().showSection(util.select().fromTo(2, 2, 2, 2, 6, 2), Direction.DOWN);
		scene.idle(10);
		// Sets 128 RPM on all six stacked centrifuges from level 1 to 6, the speed the note gives
		// as required.
		scene.world().setKineticSpeed(util.select().fromTo(2, 1, 2, 2, 6, 2), 128f);
		note(scene, 60, util.vector().centerOf(2, 3, 2),
				"Stack them into a cascade; they need 128 RPM.");

		scene.world().showSection(util.select().fromTo(3, 1, 2, 4, 1, 2), Direction.WEST);
		scene.idle(10);
		// The top pipes sit at level 4 on both sides of the stack, at x from 0 to 1 and from 3 to
		// 4. The bottom feed pipes at x from 3 to 4 slide in from the west.
		scene.world().showSection(
				util.select().fromTo(0, 4, 2, 1, 4, 2).add(util.select().fromTo(3, 4, 2, 4, 4, 2)),
				Direction.EAST);
		scene.idle(10);
		note(scene, 60, util.vector().centerOf(3, 1, 2),
				"Feed goes in at the bottom, depleted uranium comes out there too.");
		note(scene, 60, util.vector().centerOf(4, 4, 2),
				"Enriched fuel leaves at the top, up to 5 percent.");
	}
}
