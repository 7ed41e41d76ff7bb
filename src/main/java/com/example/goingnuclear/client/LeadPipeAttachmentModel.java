/*
 * Wraps the lead pipe's baked model. For each block position, gatherModelData reads Create's
 * fluid-transport and bracket behaviours, stores the rim attachment for each side and the
 * bracket's model in a Data, and attaches it under PROPERTY. getQuads then adds the bracket, the
 * junction cores and the attachment meshes to the wrapped model's quads. The mesh maps are built
 * in a static initializer that init() triggers.
 */
package com.example.goingnuclear.client;

import com.simibubi.create.content.decoration.bracket.BracketedBlockEntityBehaviour;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.model.BakedModelWrapperWithData;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Wraps the lead pipe's model: {@link #gatherModelData} samples the block entity's
 * fluid-transport rim attachments and its bracket, and {@link #getQuads} adds the bracket,
 * a junction core for each axis with three or more connected sides around it, and the
 * attachment part meshes on every side.
 */
public class LeadPipeAttachmentModel extends BakedModelWrapperWithData {
    /**
     * Key under which a Data travels from gatherModelData to getQuads.
     */
    private static final ModelProperty<Data> PROPERTY = new ModelProperty<>();

    private static final class Data {
        /**
         * Indexed by Direction.ordinal(); a null entry means that side draws no attachment.
         */
        final FluidTransportBehaviour.AttachmentTypes[] attachments =
                new FluidTransportBehaviour.AttachmentTypes[6];
        /**
         * Null when the pipe has no bracket.
         */
        BakedModel bracket;
    }

    /** Attachment meshes, one per part and side. */
    public static final Map<FluidTransportBehaviour.AttachmentTypes.ComponentPartials, Map<Direction, PartialModel>> PARTS;
    public static final Map<Direction.Axis, PartialModel> CORES;
    static {
        // One partial per part and direction at block/lead_pipe/<part in lower case>/<direction
        // name>.
        PARTS = new EnumMap<>(FluidTransportBehaviour.AttachmentTypes.ComponentPartials.class);
        for (var part : FluidTransportBehaviour.AttachmentTypes.ComponentPartials.values()) {
            Map<Direction, PartialModel> byDir = new EnumMap<>(Direction.class);
            for (Direction d : Direction.values()) {
                byDir.put(d, PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear",
                        "block/lead_pipe/" + part.name().toLowerCase(Locale.ROOT) + "/" + d.getSerializedName())));
            }
            PARTS.put(part, byDir);
        }
        // One core per axis, at block/lead_pipe/junction_<axis>.
        CORES = new EnumMap<>(Direction.Axis.class);
        for (Direction.Axis axis : Direction.Axis.values()) {
            CORES.put(axis, PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear",
                    "block/lead_pipe/junction_" + axis.getSerializedName())));
        }
    }

    public LeadPipeAttachmentModel(BakedModel original) {
        super(original);
    }

    @Override
    protected ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter world,
                                                BlockPos pos, BlockState state, ModelData blockEntityData) {
        Data data = new Data();
        var transport = BlockEntityBehaviour.<FluidTransportBehaviour>get(world, pos,
                FluidTransportBehaviour.TYPE);
        var bracket = BlockEntityBehaviour.<BracketedBlockEntityBehaviour>get(world, pos,
                BracketedBlockEntityBehaviour.TYPE);
        // Without a transport behaviour, all six entries stay null and no attachment meshes are
        // drawn.
        if (transport != null) {
            for (Direction d : Direction.values()) {
                data.attachments[d.ordinal()] = transport.getRenderedRimAttachment(world, pos, state, d);
            }
        }
        // The bracket is stored as a block state and turned into its baked model here, so getQuads
        // can draw it directly.
        if (bracket != null && bracket.getBracket() != null)
            data.bracket = Minecraft.getInstance().getBlockRenderer().getBlockModel(bracket.getBracket());
        return builder.with(PROPERTY, data);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand,
                                    ModelData extraData, RenderType renderType) {
        List<BakedQuad> quads = super.getQuads(state, side, rand, extraData, renderType);
        // Without Data, the wrapped model's quads are returned untouched.
        Data data = extraData.has(PROPERTY) ? extraData.get(PROPERTY) : null;
        if (data == null) return quads;
        // Copied so the appended quads do not go into the list that the wrapped model returned.
        quads = new ArrayList<>(quads);
        if (data.bracket != null)
            quads.addAll(data.bracket.getQuads(state, side, rand, extraData, renderType));
        // Junction core along an axis when three or more of the sides around it are connected.
        for (Direction.Axis axis : Direction.Axis.values()) {
            // Counts the four connected sides perpendicular to the axis. For axis Y with north,
            // east and south connected, n = 3 and the Y core is drawn; a pipe connected on all six
            // sides gets all three cores.
            int n = 0;
            // Reads the block state's six connection properties from PipeBlock, so the state must
            // carry them.
            for (Direction d : Direction.values())
                if (d.getAxis() != axis && state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d)))
                    n++;
            if (n >= 3)
                quads.addAll(CORES.get(axis).get().getQuads(state, side, rand, extraData, renderType));
        }
        // Attachment part meshes on every side that has one.
        for (Direction d : Direction.values()) {
            FluidTransportBehaviour.AttachmentTypes type = data.attachments[d.ordinal()];
            if (type == null) continue;
            // An attachment type can list several partials, and each one is drawn with the mesh
            // for side d.
            for (FluidTransportBehaviour.AttachmentTypes.ComponentPartials part : type.partials)
                quads.addAll(PARTS.get(part).get(d).get().getQuads(state, side, rand, extraData, renderType));
        }
        return quads;
    }

    /** Forces the static part maps to load. */
    public static void init() {
    }
}
