// Stand-in for Minecraft's GameRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.level.block.entity.BlockEntity;

// A frame: the world is black, but the block entities in view run their renderers (which draw
// nothing here); then the GUI layers while in a world, then the open screen.
public class GameRenderer {
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(DeltaTracker deltaTracker) {
        GuiGraphics graphics = new GuiGraphics(minecraft);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF000000);
        if (minecraft.level != null && minecraft.player != null) renderBlockEntities(deltaTracker.getGameTimeDeltaPartialTick(false));
        if (minecraft.level != null) minecraft.gui.render(graphics, deltaTracker);
        if (minecraft.screen != null) {
            int scale = minecraft.getWindow().getGuiScale();
            int mouseX = (int) (minecraft.mouseHandler.xpos() / scale), mouseY = (int) (minecraft.mouseHandler.ypos() / scale);
            minecraft.screen.render(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        graphics.flush();
    }

    private void renderBlockEntities(float partialTick) {
        for (BlockEntity be : minecraft.level.blockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = BlockEntityRenderers.get(be);
            if (renderer == null) continue;
            double range = renderer.getViewDistance();
            if (be.getBlockPos().distToCenterSqr(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ()) > range * range) continue;
            // Minecraft's dispatcher moves the pose stack to the block's place relative to the
            // camera and passes the block's own light. This stub passes a fresh pose stack and
            // full brightness, and measures range from the player, not the camera.
            renderer.render(be, partialTick, new PoseStack(), type -> NO_VERTICES, LightTexture.FULL_BRIGHT, 0);
        }
    }

    private static final VertexConsumer NO_VERTICES = new VertexConsumer() {
    };
}
