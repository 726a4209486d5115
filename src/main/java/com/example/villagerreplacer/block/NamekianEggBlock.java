package com.example.villagerreplacer.block;

import com.example.villagerreplacer.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The egg a Namekian player lays; its block entity counts down and hatches the child. */
public final class NamekianEggBlock extends BaseEntityBlock {
    public NamekianEggBlock(Properties properties) {
        super(properties);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NamekianEggBlockEntity(pos, state);
    }

    /** BaseEntityBlock renders nothing by default, so the egg asks for its model. */
    @Override public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Only the server counts down to the hatch. */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.NAMEKIAN_EGG.get(), NamekianEggBlockEntity::serverTick);
    }
}
